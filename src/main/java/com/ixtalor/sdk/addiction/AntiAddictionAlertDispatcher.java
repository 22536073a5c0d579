/*
 * Process-wide, lazily created dispatcher that routes button clicks from the alert Activity to the
 * registered observer. Double-checked locking on a volatile field creates the instance once.
 * addCallbacks keeps at most one observer, so notifications reach only the most recently
 * registered one. The copy-on-write set lets notification iterate over a snapshot while another
 * thread replaces the observer.
 */
package com.ixtalor.sdk.addiction;

import android.app.Activity;

import java.util.concurrent.CopyOnWriteArraySet;

public class AntiAddictionAlertDispatcher {

    private final CopyOnWriteArraySet<AntiAddictionAlertObserver> observers;
    private static volatile AntiAddictionAlertDispatcher dispatcher = null;


    public static AntiAddictionAlertDispatcher with() {
        if (dispatcher == null) {
            synchronized (AntiAddictionAlertDispatcher.class) {
                if (dispatcher == null) {
                    dispatcher = new AntiAddictionAlertDispatcher();
                }
            }
        }
        return dispatcher;
    }

    public AntiAddictionAlertDispatcher() {
        observers = new CopyOnWriteArraySet<>();
    }

    /**
     * 清空已有观察者，并设置为当前观察者对象
     *
     * @param observer 观察者对象
     */
    public void addCallbacks(final AntiAddictionAlertObserver observer) {
        observers.clear();
        observers.add(observer);
    }

    /**
     * 通知各个观察者
     *
     * @param eventType 事件类型
     * @param activity  当前Activity 对象
     */
    public void notifyCallbackEvent(boolean eventType, Activity activity) {
        for (AntiAddictionAlertObserver observer : observers) {
            // true means confirm and false means cancel, matching the flags that
            // AntiAddictionAlertDialog sends.
            if (eventType) {
                observer.onConfirmClick(activity);
            } else {
                observer.onCancelClick(activity);
            }
        }
    }

}
