/*
 * Robolectric helpers that AppTest calls to play the Android system, plus one smoke test that runs
 * the whole flow without asserting and prints the posted notifications. fireAlarm needs an alarm
 * already armed, since peekNextScheduledAlarm gives null otherwise, so launch must come before it.
 */
package com.caldebex.supersudoku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

// The host's part: launches the manifest's launcher, runs started services, fires alarms, shows notifications.
@RunWith(RobolectricTestRunner.class)
public class Start {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static ActivityController<? extends Activity> launch() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The launcher activity is looked up by class name from the manifest, so no compile-time
        // reference to it is needed.
        Class<?> activity = Class.forName(launcher.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the activity is resumed
        // on return.
        return Robolectric.buildActivity(activity.asSubclass(Activity.class), launcher).setup();
    }

    // runs the service started last, and waits for the threads it starts
    static Intent runStartedService() throws Exception {
        // getNextStartedService removes the start it returns, so each call takes the next queued
        // one.
        Intent intent = shadowOf(app()).getNextStartedService();
        // A snapshot of the live threads, so the loop below joins only threads spawned by the
        // command.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Daemon threads are skipped since they may never end; any other new thread gets up to
            // 20 seconds, after which the loop moves on without failing.
            if (!before.contains(thread) && !thread.isDaemon()) {
                thread.join(20000);
            }
        }
        return intent;
    }

    static void fireAlarm() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // Advances the looper clock to the trigger time, so elapsedRealtime() equals
        // alarm.triggerAtTime when it fires; AppTest relies on this to expect the next alarm
        // exactly two hours later.
        shadowOf(Looper.getMainLooper()).idleFor(alarm.triggerAtTime - SystemClock.elapsedRealtime(), TimeUnit.MILLISECONDS);
        alarms().fireAlarm(alarm);
        // Delivers the broadcast the alarm sent, so its receiver has run before the started
        // service is taken below.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
    }

    @Test
    public void start() throws Exception {
        launch();
        runStartedService();
        BaseUmengActivity.loadInterstitialAd();
        BaseUmengActivity.showInterstitialAd();
        BaseUmengActivity.showInterstitialAd();
        fireAlarm();
        for (Notification notification : notifications().getAllNotifications()) {
            System.out.println("notification: " + notification.extras);
        }
    }
}
