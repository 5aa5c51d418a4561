/*
 * Drives UnityAndroidNoti under Robolectric and checks what it leaves in the shadowed system
 * services: vibration lengths, toasts and the log line the Unity stub writes, alarms in the
 * AlarmManager shadow, and notifications posted when an alarm fires. startUnity gives each test a
 * fresh UnityPlayerActivity, which also becomes UnityPlayer.currentActivity, plus shadows of the
 * alarm and notification managers. Alarm tests fire the alarm and then idle the main looper, so
 * AlarmReceiver has handled the broadcast before anything is asserted.
 */
package com.pritavo.nativenoti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.FrameLayout;
import com.pritavo.tile.master.mahjong.matching.puzzle.BuildConfig;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityAndroidNotiTest {
    private UnityPlayerActivity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;
    /**
     * JUnit builds a new test instance for every test, so each test gets its own plug-in object.
     */
    private final UnityAndroidNoti noti = new UnityAndroidNoti();

    @Before
    public void startUnity() {
        // setup() runs the activity through create, start and resume, so the stub's onCreate has
        // set UnityPlayer.currentActivity before any test body runs.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private long vibration() {
        // Reads the length of the most recent vibrate request that reached the shadow vibrator.
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    private void deliverAlarm() {
        // An alarm must already be set, as after addNotification; with none, the peek gives
        // nothing to fire.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Runs the queued broadcast on the main thread so AlarmReceiver posts its notification
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void postAlarmNotificationAndAnother() {
        // Posts id 666 through the alarm path and a separate id 1 directly, so the cancel tests
        // can tell a targeted cancel from cancel-all.
        noti.addNotification(60);
        deliverAlarm();
        activity.getSystemService(NotificationManager.class).notify(1, new Notification());
    }

    private String startedActivity() {
        // Consumes the recorded start intent; if nothing was started, this dereferences null and
        // the test fails.
        return shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void vibrateMillisecondsVibratesThatLong() {
        noti.VibrateMilliseconds(250);
        assertEquals(250, vibration());
    }

    @Test
    public void mergeVibrateVibratesFiveMilliseconds() {
        noti.MergeVibrate();
        assertEquals(5, vibration());
    }

    @Test
    public void showToastShowsTextAndTellsUnity() {
        assertTrue(noti.showToast("hi"));
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        // The stub logs object.method(message), so this checks that showToast sent that text to
        // FromAndroid on Main Camera.
        assertEquals("Main Camera.FromAndroid(hello unity i'm android)", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }

    @Test
    public void addNotificationSetsOneWakeUpAlarmThatLaterCallsReplace() {
        noti.addNotification(60);
        long before = System.currentTimeMillis();
        // The second call replaces the first: only one alarm remains, and its time comes from this
        // call, 2592000 s × 1000 = 2592000000 ms ahead, bracketed by the clock readings before and
        // after.
        noti.addNotification(2592000);
        long after = System.currentTimeMillis();
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 2592000000L && alarm.triggerAtTime <= after + 2592000000L);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("alarm_action", intent.getAction());
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void removeNotificationCancelsTheAlarm() {
        noti.addNotification(60);
        noti.removeNotification();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void dueAlarmPostsNotificationThatReopensUnity() {
        noti.addNotification(60);
        deliverAlarm();
        // The alarm set for 60 seconds is fired at once, and the receiver posts under id 666.
        Notification n = notifications.getNotification(666);
        assertEquals("com.pritavo.noti.channel", n.getChannelId());
        assertEquals(R.layout.tile_notification_layout, n.contentView.getLayoutId());
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Inflates the custom view into a throwaway FrameLayout and clicks the play button, whose
        // pending intent must start the Unity activity.
        n.contentView.apply(activity, new FrameLayout(activity)).findViewById(R.id.playButton).performClick();
        assertEquals(UnityPlayerActivity.class.getName(), startedActivity());
    }

    @Test
    public void repeatTimerPostsNothingAndWithoutUnityTheTapLaunchesTheGame() {
        // A repeat_alarm_timer broadcast must post no notification.
        activity.sendBroadcast(new Intent("repeat_alarm_timer").setClass(activity, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
        noti.addNotification(60);
        // With no current Unity activity, the tap intent must still name UnityPlayerActivity.
        UnityPlayer.currentActivity = null;
        deliverAlarm();
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(notifications.getNotification(666).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void cancelCurrentNotificationRemovesOnly666() {
        postAlarmNotificationAndAnother();
        noti.cancelCurrentNotification();
        assertNull(notifications.getNotification(666));
        // Only the id 1 notification posted by the helper is left.
        assertEquals(1, notifications.size());
    }

    @Test
    public void cancelAllNotificationsRemovesAll() {
        postAlarmNotificationAndAnother();
        noti.cancelAllNotifications();
        assertEquals(0, notifications.size());
    }

    @Test
    public void manifestAndResourcesAgreeWithBuildConfigAndGivenR() throws Exception {
        // getResourceName gives package:type/name, so this checks that the R from the resources
        // package resolves under the application ID.
        assertEquals(BuildConfig.APPLICATION_ID + ":xml/network_security_config", activity.getResources()
                .getResourceName(com.pritavo.tile.master.mahjong.matching.puzzle.resources.R.xml.network_security_config));
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        assertEquals(BuildConfig.APPLICATION_ID, info.packageName);
        assertEquals(BuildConfig.VERSION_CODE, info.versionCode);
        assertEquals(BuildConfig.VERSION_NAME, info.versionName);
    }
}
