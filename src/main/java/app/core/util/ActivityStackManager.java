/*
 * Keeps one shared stack of activities that callers push, so code can find one by class, read the
 * newest, or finish and drop one or all. Both removal methods call finish on an activity they
 * drop, and finishAll repeats that from the top until the stack is empty.
 */
package app.core.util;

import android.app.Activity;
import android.util.Log;

import java.util.Stack;

public class ActivityStackManager {

    public ActivityStackManager() {}

    /**
     * The holder's field is created when InstanceHolder is first loaded, so the instance is built
     * lazily and only once.
     */
    public static ActivityStackManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 延迟加载的单例持有类：InstanceHolder，外部通过getInstance()获取
     */
    public static class InstanceHolder {
        public static final ActivityStackManager INSTANCE = new ActivityStackManager();

        public static ActivityStackManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 栈结构：存放注册的activity
     */
    public Stack<Activity> activities = new Stack<>();

    /**
     * Compares exact runtime classes, so subclasses do not match; scanning from the bottom returns
     * the oldest match, or null when none.
     */
    public Activity getActivity(Class cls) {
        if (activities != null) {
            for (Activity activity : activities) {
                if (activity.getClass() == cls) {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * 结束所有activity
     */
    public void finishAll(Class cls) {
        // Each pass removes the top entry, so the loop ends once currentActivity returns null.
        while (true) {
            Activity activity = currentActivity();
            if (activity == null) {
                break;
            } else {
                Log.i("FWS", activity.getLocalClassName());
                removeActivity(activity);
            }
        }
        activities.clear();
    }

    public void finishAll() {
        finishAll(null);
    }

    /**
     * 压入栈
     *
     * @param activity activity
     */
    public void push(Activity activity) {
        activities.add(activity);
    }

    /**
     * 完成Activity
     *
     * @param activity Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null && activities.contains(activity)) {
            activities.remove(activity);
            activity.finish();
        }
    }


    /**
     * 删除activity Activity#finish
     *
     * @param activity Activity
     */
    public void removeActivity(Activity activity) {
        if (activity == null) return;

        if (activities.contains(activity)) {
            activities.remove(activity);
            activity.finish();
        }
    }

    /**
     * 获取当前activity（栈顶部activity）
     *
     * @return Activity
     */
    public Activity currentActivity() {
        // lastElement is the most recently pushed entry; the empty check avoids the exception it
        // throws on an empty stack.
        if (activities == null || activities.empty()) {
            return null;
        }
        return activities.lastElement();
    }

}
