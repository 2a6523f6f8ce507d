/*
 * Keeps a process-wide list of Activity references without duplicates, so every tracked screen can
 * be finished at once. The list is static and reached through a lazily created singleton.
 * Activities stay referenced until removeActivity or a finish method clears the list.
 */
package cn.brinobex.product.util;

import android.app.Activity;
import android.os.Build;

import java.util.LinkedList;
import java.util.List;

/**
 * Activity 工具类
 */

public class ProductActivityUtil {

    private static ProductActivityUtil mInstance = null;
    private static List<Activity> activityList = new LinkedList<>();

    private ProductActivityUtil(){
        createList();
        activityList.clear();
    }

    public static ProductActivityUtil getInstance(){
        if (mInstance == null){
            synchronized (ProductActivityUtil.class){
                if (mInstance == null){
                    mInstance = new ProductActivityUtil();
                }
            }
        }
        return mInstance;
    }

    private void createList(){
        if (activityList == null){
            activityList = new LinkedList<>();
        }
    }

    public void addActivity(Activity activity){
        createList();
        // Duplicates are ignored, so an activity added twice needs only one removeActivity.
        if (!activityList.contains(activity)){
            activityList.add(activity);
        }
    }

    public void removeActivity(Activity activity){
        createList();
        if (activityList.contains(activity)){
            activityList.remove(activity);
        }
    }

    public void finishAllActivity(){
        createList();

        if (activityList != null && activityList.size() > 0){
            for (Activity activity : activityList){
                if (activity != null && !activity.isFinishing()){
                    activity.finish();
                }
            }
        }
        // Cleared after the loop, so activities that were already finishing are dropped from
        // tracking too.
        activityList.clear();
    }

    public void finishAfterTransitionAllActivity(){
        createList();

        if (activityList != null && activityList.size() > 0){
            for (Activity activity : activityList){
                if (activity != null && !activity.isFinishing()){
                    // On API 21 and above the exit transition runs before finishing; older
                    // versions finish directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        activity.finishAfterTransition();
                    }else {
                        activity.finish();
                    }
                }
            }
        }
        activityList.clear();
    }

    public int getSize(){
        createList();
        return activityList.size();
    }
}
