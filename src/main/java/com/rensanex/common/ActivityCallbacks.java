/*
 * Fans each host-activity lifecycle call out to the subscribed ActivityObserver instances. Nothing
 * is replayed, so an observer must subscribe before the first call it needs to see.
 */
package com.rensanex.common;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Hands each lifecycle call on to every subscribed observer, in subscription order.
 */
public class ActivityCallbacks {
    /**
     * A plain list: an observer subscribed twice is called twice, and nothing ever removes one.
     */
    private final ArrayList<ActivityObserver> observers = new ArrayList<ActivityObserver>();

    public void subscribe(ActivityObserver observer) {
        observers.add(observer);
    }

    /**
     * An observer that subscribes another during a call would change the list mid-iteration and
     * make this loop throw ConcurrentModificationException.
     */
    public void onCreate(Activity activity) {
        for (ActivityObserver observer : observers) observer.onCreate(activity);
    }

    public void onStart(Activity activity) {
        for (ActivityObserver observer : observers) observer.onStart(activity);
    }

    public void onResume(Activity activity) {
        for (ActivityObserver observer : observers) observer.onResume(activity);
    }

    public void onPause(Activity activity) {
        for (ActivityObserver observer : observers) observer.onPause(activity);
    }

    public void onStop(Activity activity) {
        for (ActivityObserver observer : observers) observer.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        for (ActivityObserver observer : observers) observer.onDestroy(activity);
    }

    /**
     * No activity is passed here, so an observer that needs one must keep the one it got in
     * onCreate.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityObserver observer : observers) observer.onActivityResult(requestCode, resultCode, data);
    }
}
