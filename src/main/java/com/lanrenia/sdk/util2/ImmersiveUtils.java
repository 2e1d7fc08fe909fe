/*
 * Hides the status and navigation bars. The layout flags keep content sized as if the bars were
 * absent, and SYSTEM_UI_FLAG_IMMERSIVE lets a user swipe to bring them back.
 */
package com.lanrenia.sdk.util2;

import android.app.Activity;
import android.view.View;

/**
 * 全屏沉浸模式
 * 
 */
public class ImmersiveUtils {

	public static void hideSystemUi(Activity activity) {
		activity.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}
	
}
