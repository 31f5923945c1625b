/*
 * Keeps two static lists of activities, a main one and a temporary one, so that every activity in
 * either group can be closed with one call. Callers add and remove activities explicitly.
 * finishAll and finishAllTemp call finish on each listed activity that is not already finishing;
 * they do not take it off its list, because only the add and remove methods change the lists.
 * Every method is synchronized on the class, so the lists are never changed while one of them is
 * being walked.
 */
package com.beltezo.rfidlock.util;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: 程序退出堆栈
 * Description: 程序退出堆栈
 */
public class ActivityStack {

    private static List<AppCompatActivity> activities = new ArrayList<AppCompatActivity>();
    private static List<AppCompatActivity> tempActivities = new ArrayList<AppCompatActivity>();

    public static synchronized void addActivity(AppCompatActivity activity) {
        activities.add(activity);
    }

    public static synchronized void removeActivity(AppCompatActivity activity) {
        activities.remove(activity);
    }

    public static synchronized void finishAll() {
        for (AppCompatActivity ac : activities) {
            if (!ac.isFinishing()) {
                ac.finish();
            }
        }
    }

    public static synchronized void addTempActivity(AppCompatActivity activity) {
        tempActivities.add(activity);
    }

    public static synchronized void removeTempActivity(AppCompatActivity activity) {
        tempActivities.remove(activity);
    }

    public static synchronized void finishAllTemp() {
        for (AppCompatActivity tempAc : tempActivities) {
            if (!tempAc.isFinishing()) {
                tempAc.finish();
            }
        }
    }

}
