/*
 * Copies plain text to the system clipboard, replacing its current primary clip.
 */
package com.lanrenia.sdk.util2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * @Title: ClipboardUtils
 * @Package com.lanrenia.sdk.util2
 * @Description: 粘贴板工具类
 */

public class ClipboardUtils {

    /**
     * 复制文本到粘贴板
     */
    public static void copyText(Context context, String text){
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);  // 获取粘贴板
        // "Text" is only the clip's label; the copied content is the text argument.
        ClipData clipData = ClipData.newPlainText("Text", text);              // 创建clip对象
        clipboardManager.setPrimaryClip(clipData);                                      // 存放在粘贴板中
    }
}
