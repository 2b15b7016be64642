/*
 * Runs a background service that re-arms a two-hour wake-up alarm on every start. When it is
 * woken, it fetches a JSON config on a worker thread to update ad ids and the Facebook-ad flag,
 * and it may post a one-time promotional notification. Only CMD_WOKENUP triggers a fetch, so
 * CMD_START from the activity merely schedules the first wake-up, and AlarmReceiver closes the
 * loop by restarting the service with CMD_WOKENUP. The config fields are the state shared with the
 * activity.
 */
package com.caldebex.supersudoku;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONObject;

public class MyService extends Service {
    public static final String CMD = "cmd";
    public static final int CMD_WOKENUP = 1;
    public static final int CMD_START = 4;
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Both entry points call handleCommand. Because onStartCommand is overridden without
        // calling super, it does not also invoke onStart, so each start is handled once.
        handleCommand(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);
        // After the process is killed, a sticky service may be restarted with a null intent, which
        // is why handleCommand checks for null.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void registerWakeUpAlarm()
    {
        long ElapsedTime = SystemClock.elapsedRealtime();
        // 1000*60*120 is 7,200,000 ms, or two hours, which fits in an int.
        long updateInterval = 1000*60*120;
        long triggerAtTime = ElapsedTime + updateInterval;
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent i = new Intent(this, AlarmReceiver.class);
        // The same intent, request code and flags yield the same PendingIntent, so each set
        // replaces the pending alarm instead of adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
        // Counts time spent asleep and wakes the device when the alarm fires.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);
    }

    private void handleCommand(Intent intent)
    {
        registerWakeUpAlarm();
        // Stays -1 when the intent or the extra is missing, which matches no case and does nothing
        // beyond re-arming the alarm.
        int cmd = -1;
        if(intent != null)
        {
            cmd = intent.getIntExtra(CMD, -1);
        }
        switch (cmd)
        {
            case CMD_WOKENUP:
            getConfig();
            break;
        }
    }
    public static void start(Context context, int cmd)
    {
        Intent intent = new Intent(context, MyService.class);
        intent.putExtra(CMD, cmd);
        context.startService(intent);
    }
    private void getConfig()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://config-server.example/config";
                String config = NetUtils.get(url);
                JSONObject jsonObject = null;
                // When the result is null, parsing is skipped and the current Config values stay
                // unchanged.
                if(config != null)
                {
                    // A missing key or a parse error aborts the remaining steps, but earlier
                    // assignments persist. For example, if showFBAd is absent, the new ad ids and
                    // any notification still apply while the flag is neither changed nor saved.
                    try {
                        jsonObject = new JSONObject(config);
                        boolean showAdByConfig = jsonObject.getBoolean("showAd");
                        if(showAdByConfig)
                        {
                            JSONObject adInfo = jsonObject.getJSONObject("adInfo");
                            Config.BannerID = adInfo.getString("BannerID");
                            Config.InterstitialID = adInfo.getString("InterstitialID");
                        }
                        else {
                            // When showAd is false, the fallback ids are installed.
                            Config.reset();
                        }

                        boolean showNotification = jsonObject.getBoolean("showNotification");
                        if(showNotification)
                        {
                            JSONObject notificationInfo = jsonObject.getJSONObject("notificationInfo");
                            Config.NotificationInfo info = new Config.NotificationInfo();
                            info.pkg = notificationInfo.getString("pkg");
                            info.title = notificationInfo.getString("title");
                            info.content = notificationInfo.getString("content");
                            postNotification(info);
                        }

                        Config.FBAdEnable = jsonObject.getBoolean("showFBAd");
                        SharedPreferences preferences = getSharedPreferences("config",Context.MODE_PRIVATE);
                        // Saved so that Config.init restores this flag the next time an activity
                        // is created.
                        preferences.edit().putBoolean("fb_enable",Config.FBAdEnable).commit();

                    } catch (Exception e) {
                      e.printStackTrace();
                    }

                    // Logs null if the text did not parse as a JSON object.
                    Log.d("MyService", "config = " + jsonObject);
                }
            }
        }).start();
    }
    public void postNotification(Config.NotificationInfo info) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Posts only from 10:00 through 22:59 local time; at hour 9 or hour 23 it returns at once.
        if(hour < 10 || hour >= 23)
        {
            return;
        }
        SharedPreferences preferences = getSharedPreferences("config",Context.MODE_PRIVATE);
        boolean hasRecord = preferences.getBoolean(info.pkg,false);
        // Each package is promoted at most once; its key shares the "config" preferences with
        // fb_enable.
        if(hasRecord)
        {
            return;
        }
        NotificationManager notificationManager= (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setTicker(info.title);
        builder.setContentTitle(info.title);
        builder.setContentText(info.content);
        builder.setDefaults(Notification.DEFAULT_ALL);
        // Tapping the notification opens the store listing for the package.
        Uri uri = Uri.parse("market://details?id="+info.pkg);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        // The fixed id 1 makes a newer notification replace one that is still showing.
        notificationManager.notify(1, notification);
        // The record is written only after posting, so calls skipped outside the allowed hours can
        // retry on a later wake-up.
        preferences.edit().putBoolean(info.pkg,true).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
