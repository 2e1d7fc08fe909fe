/*
 * Keeps a static map from Activity class to a live instance so that every registered activity can
 * be finished at once. It also starts activities with custom transition animations. The map holds
 * strong references until unregister or finishAll removes them, so register and unregister calls
 * need to be paired.
 */
package com.lanrenia.sdk.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity 栈管理类
 */
public final class ActivityStack {

    /**
     * Declared as HashMap but built as LinkedHashMap, so finishAll visits activities in
     * first-registration order. Registering a class again keeps its old position but stores the
     * new activity.
     */
    private static HashMap<Class<?>, Activity> activityMap = new LinkedHashMap<>();

    /**
     * 暂时没用上
     */
    private static final Map<String, List<Activity>> activityGroups = new HashMap<>();


    /**
     * 缓存 Activity
     *
     * @param activity Activity
     */
    public static void register(Activity activity, Class<?> cls) {
        // There is one entry per class: a second instance of the same class replaces the first,
        // which finishAll then no longer reaches.
        activityMap.put(cls, activity);
    }

    /**
     * 移除缓存的 Activity
     */
    public static void unregister(Activity activity) {
        // Removal is keyed by the activity's runtime class, not the cls given to register. The
        // containsValue check stops an older, replaced instance from removing the entry of a newer
        // instance of the same class.
        if (activityMap.containsValue(activity)) {
            activityMap.remove((activity.getClass()));
        }
    }

    public static void finishAll() {
        if ((activityMap != null) && (activityMap.size() > 0)) {
            Iterator<Map.Entry<Class<?>, Activity>> entryIterator = activityMap.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<Class<?>, Activity> set = entryIterator.next();

                // Activities already finishing are skipped. The map is cleared afterwards, so any
                // later unregister from these activities finds nothing to remove.
                if (!set.getValue().isFinishing()) {
                    set.getValue().finish();
                }
            }
            activityMap.clear();
        }
    }

    /**
     * 带自定义动画的启动Activity
     *
     * @param context     上下文Activity
     * @param intent      intent Intent对象
     * @param enterAnimId 进入动画ID
     * @param exitAnimId  离开退出动画ID
     */
    public static void startActivityWithAnim(Context context, Intent intent,
                                             int enterAnimId, int exitAnimId) {
        // context must be an Activity, because it is cast below. Calling overridePendingTransition
        // right after starting applies the animations to this transition.
        context.startActivity(intent);
        //压入动画
        ((Activity) context).overridePendingTransition(enterAnimId, exitAnimId);
    }

    /**
     * 带自定义动画的回调启动Activity
     *
     * @param activity    上下文Activity
     * @param intent      intent Intent对象
     * @param enterAnimId 进入动画ID
     * @param exitAnimId  离开退出动画ID
     */
    public static void startActivityForResultWithAnim(Activity activity, Intent intent,
                                                      int requestCode,
                                                      int enterAnimId, int exitAnimId) {
        activity.startActivityForResult(intent, requestCode);
        //压入动画
        activity.overridePendingTransition(enterAnimId, exitAnimId);
    }

}
