package com.beltezo.rfidlock.util;

import android.support.v7.app.e;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: 程序退出堆栈
 * Description: 程序退出堆栈
 */
public class ActivityStack {

    private static List<e> activities = new ArrayList<e>();
    private static List<e> tempActivities = new ArrayList<e>();

    public static synchronized void addActivity(e activity) {
        activities.add(activity);
    }

    public static synchronized void removeActivity(e activity) {
        activities.remove(activity);
    }

    public static synchronized void finishAll() {
        for (e ac : activities) {
            if (!ac.isFinishing()) {
                ac.finish();
            }
        }
    }

    public static synchronized void addTempActivity(e activity) {
        tempActivities.add(activity);
    }

    public static synchronized void removeTempActivity(e activity) {
        tempActivities.remove(activity);
    }

    public static synchronized void finishAllTemp() {
        for (e tempAc : tempActivities) {
            if (!tempAc.isFinishing()) {
                tempAc.finish();
            }
        }
    }

}
