/*
 * Robolectric tests of the app's launch, its choice of interstitial network and its two-hourly
 * wake-up, run against a local ConfigServer that serves target/config.json. Setup makes that
 * server the JVM's HTTP proxy, so the app's plain-HTTP requests reach it whatever host they name,
 * and each wake-up rewrites the file first. The tests share static Config fields and the "config"
 * preferences across runs, so each sets the values it checks before acting. Start supplies
 * launching, service runs and alarm firing.
 */
package com.caldebex.supersudoku;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;
import configserver.ConfigServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String PROMOTION = "showNotification: true, notificationInfo: {pkg: 'com.example.game', title: 'New', content: 'Play'}";
    /**
     * The default zone taken at construction, put back in stop() because wakeUpAt replaces it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * The preferences where the app keeps fb_enable.
     */
    private final SharedPreferences preferences = Start.app().getSharedPreferences("config", Context.MODE_PRIVATE);
    /**
     * Read by the server on every request; wakeUpAt deletes or rewrites it before each alarm.
     */
    private final File file = new File("target/config.json");
    private HttpServer server;

    @Before
    public void serveConfig() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the proxy setting below.
        server = ConfigServer.start(0, file.getPath());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    @After
    public void stop() {
        server.stop(0);
        TimeZone.setDefault(zone);
    }

    @Test
    public void launchReadsFbEnableReportsTheSessionAndArmsTheWakeUpAlarm() throws Exception {
        // fb_enable stored false before launch must win over the true static set next, showing
        // that launch reads the preference into Config.FBAdEnable.
        preferences.edit().putBoolean("fb_enable", false).commit();
        Config.FBAdEnable = true;
        Start.launch().pause();
        assertFalse(Config.FBAdEnable);
        SharedPreferences session = Start.app().getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE);
        // The session end time may be written after pause returns, so this polls up to 100 times
        // 50 ms, about five seconds, before checking.
        for (int i = 0; i < 100 && session.getLong("session_end_time", 0) == 0; i++) {
            Thread.sleep(50);
        }
        // The product is nonzero only when both the start and the end time were recorded.
        assertTrue(session.getLong("session_start_time", 0) * session.getLong("session_end_time", 0) != 0);
        assertEquals(MyService.CMD_START, Start.runStartedService().getIntExtra(MyService.CMD, -1));
        assertEquals(1, Start.alarms().getScheduledAlarms().size());
        ScheduledAlarm alarm = Start.alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // The looper clock has not moved since launch, so the alarm is due exactly 2 * 3600 * 1000
        // = 7,200,000 ms after now.
        assertEquals(SystemClock.elapsedRealtime() + 2 * 3600 * 1000, alarm.triggerAtTime);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void everySecondShowShowsTheAdOfTheNetworkChosenAtLoad() throws Exception {
        Start.launch();
        // The network is fixed when loadInterstitialAd runs: FBAdEnable is true there, so clearing
        // it afterward still leaves the Facebook ad to be shown.
        Config.FBAdEnable = true;
        BaseUmengActivity.loadInterstitialAd();
        Config.FBAdEnable = false;
        // Only every second call shows: the first logs nothing, the second logs the Facebook
        // placement.
        assertEquals("[]", show());
        assertEquals("[Facebook shows " + Config.FBInterstitialID + "]", show());
        // FBAdEnable is false at this load, so AdMob is chosen and shows the unit set here.
        Config.InterstitialID = "unit";
        BaseUmengActivity.loadInterstitialAd();
        assertEquals("[]", show());
        assertEquals("[AdMob shows unit]", show());
    }

    /**
     * Clears the log, makes one show call and returns the InterstitialAd-tagged messages as a list
     * string, such as "[]" when nothing was shown.
     */
    private static String show() {
        ShadowLog.clear();
        BaseUmengActivity.showInterstitialAd();
        return ShadowLog.getLogsForTag("InterstitialAd").stream().map(item -> item.msg).toList().toString();
    }

    // fires the armed alarm at the given local hour, with json as the config (null: the server answers 404)
    private void wakeUpAt(int hour, String json) throws Exception {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // An offset of (hour - utcHour) hours makes the local hour equal hour; for 10 at UTC 22
        // the offset is -12 hours, and 22 - 12 = 10.
        TimeZone.setDefault(new SimpleTimeZone((hour - utcHour) * 3600 * 1000, "test"));
        // Deleting first makes a null json reach the server's 404 branch.
        file.delete();
        if (json != null) {
            Files.writeString(file.toPath(), json);
        }
        Start.fireAlarm();
        // Every wake-up arms the next one two hours after it fired, however the config turned out.
        assertEquals(SystemClock.elapsedRealtime() + 2 * 3600 * 1000, Start.alarms().peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void wakeUpAppliesTheConfigAndPostsThePromotionOncePerPkg() throws Exception {
        Start.launch();
        Start.runStartedService();
        Config.FBAdEnable = true;
        String config = "{showAd: true, adInfo: {BannerID: 'b', InterstitialID: 'i'}, showFBAd: false, " + PROMOTION + "}";
        wakeUpAt(10, config);
        assertEquals("b", Config.BannerID);
        assertEquals("i", Config.InterstitialID);
        assertFalse(Config.FBAdEnable);
        // showFBAd false is both applied to Config and stored as fb_enable.
        assertFalse(preferences.getBoolean("fb_enable", true));
        Notification notification = Start.notifications().getNotification(1);
        assertEquals("New", notification.tickerText);
        assertEquals("New", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Play", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals(Uri.parse("market://details?id=com.example.game"), shadowOf(notification.contentIntent).getSavedIntent().getData());
        // A second wake-up with the same pkg leaves the same Notification object under id 1, so
        // the promotion was not posted again.
        wakeUpAt(10, config);
        assertSame(notification, Start.notifications().getNotification(1));
    }

    @Test
    public void noAnswerOrBadJsonKeepsTheConfigAndShowAdFalseResetsItWithNoPromotionFrom23() throws Exception {
        Start.launch();
        Start.runStartedService();
        Config.BannerID = "kept";
        // Neither a 404 nor truncated JSON may change BannerID or write fb_enable.
        wakeUpAt(12, null);
        wakeUpAt(12, "{showAd: false");
        assertEquals("kept", Config.BannerID);
        assertFalse(preferences.contains("fb_enable"));
        // showAd false restores the fallback IDs and showFBAd true is stored, but at 23 o'clock no
        // promotion is posted although showNotification is true.
        wakeUpAt(23, "{showAd: false, showFBAd: true, " + PROMOTION + "}");
        assertEquals("YOUR_ADMOB_FALLBACK_BANNER_ID", Config.BannerID);
        assertEquals("YOUR_ADMOB_FALLBACK_INTERSTITIAL_ID", Config.InterstitialID);
        assertTrue(preferences.getBoolean("fb_enable", false));
        assertEquals(0, Start.notifications().size());
    }
}
