/*
 * Runs one scripted session through UnityAndroidNoti and prints a line per step instead of
 * asserting. Each step reads its result from the matching shadow right after the call: the toast
 * and Unity log line, the vibrator length, the scheduled alarm, the posted notification, and the
 * counts after each cancel. Order matters: notification 666 exists only after the alarm is fired
 * and the looper idled, and the three cancels run one after another so each printed count shows
 * one step's effect.
 */
package com.pritavo.nativenoti;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import com.unity3d.player.UnityPlayerActivity;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's part, under Robolectric: starts the Unity activity as the device would, calls the
 * plug-in as a C# script would and prints what the device shows after each call. It is left out
 * of the test run; start it with: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void play() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        UnityAndroidNoti noti = new UnityAndroidNoti();

        boolean shown = noti.showToast("Level cleared!");
        print("showToast(\"Level cleared!\") returned " + shown + ", toast: " + ShadowToast.getTextOfLatestToast()
                + ", Unity got: " + ShadowLog.getLogsForTag("Unity").get(0).msg);
        noti.VibrateMilliseconds(300);
        print("VibrateMilliseconds(300): vibrates " + shadowOf(vibrator).getMilliseconds() + " ms");
        noti.MergeVibrate();
        // Prints the MergeVibrate length, which replaces the 300 ms reading.
        print("MergeVibrate(): vibrates " + shadowOf(vibrator).getMilliseconds() + " ms");
        noti.addNotification(3600);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Date prints the trigger time in the default time zone, about an hour after the call.
        print("addNotification(3600): alarm at " + new Date(alarm.triggerAtTime) + ", action "
                + shadowOf(alarm.operation).getSavedIntent().getAction());
        alarms.fireAlarm(alarm);
        // Idling lets AlarmReceiver handle the fired broadcast before the notification is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(nm).getNotification(666);
        print("alarm due: notification 666 on channel " + n.getChannelId() + ", tap opens "
                + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        noti.cancelCurrentNotification();
        print("cancelCurrentNotification(): notifications shown " + shadowOf(nm).size());
        noti.removeNotification();
        print("removeNotification(): alarms set " + alarms.getScheduledAlarms().size());
        noti.cancelAllNotifications();
        print("cancelAllNotifications(): notifications shown " + shadowOf(nm).size());
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
