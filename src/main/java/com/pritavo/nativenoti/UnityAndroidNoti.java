/*
 * Java bridge that Unity calls for vibration, a toast, scheduling or cancelling a one-shot alarm
 * that fires AlarmReceiver, and clearing notifications. Every public method goes through
 * getActivity, which caches the current Unity activity after looking it up by reflection. On the
 * same call it also caches the NotificationManager. addNotification and removeNotification build
 * an identical broadcast PendingIntent: the same receiver class, the "alarm_action" action and
 * request code 0. That match is what lets cancel find the alarm that was scheduled.
 */
package com.pritavo.nativenoti;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnityAndroidNoti {
    /**
     * Cached after the first successful reflection lookup; while still null, each getActivity call
     * tries the lookup again.
     */
    private Activity _unityActivity;
    NotificationManager mNotificationManager = null;

    Activity getActivity() {
        if (_unityActivity == null) {
            try {
                Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
                Field activityField = classtype.getDeclaredField("currentActivity");
                _unityActivity = ((Activity)activityField.get(classtype));
            }
            catch (ClassNotFoundException e) {}
            catch (IllegalAccessException e) {}
            catch (NoSuchFieldException e) {}
        }
        if (mNotificationManager == null) {
            // Cached only once an activity is available, and reused by nothing in this class; the
            // cancel methods fetch their own manager.
            mNotificationManager = (NotificationManager)_unityActivity.getSystemService(Activity.NOTIFICATION_SERVICE);
        }

        return _unityActivity;
    }

    /**
     * Calls the static UnitySendMessage(object, method, argument) through reflection; returns true
     * once the call is made, and false on any reflection failure.
     */
    boolean callUnity(String objectName, String functionName, String args) {
        try {
            Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
            Method method = classtype.getMethod("UnitySendMessage", String.class, String.class, String.class);
            method.invoke(classtype, objectName, functionName, args);
            return true;
        } catch(ClassNotFoundException e) {
        } catch(NoSuchMethodException e) {
        } catch(IllegalAccessException e) {
        } catch(InvocationTargetException e) {
        }
        return false;
    }

    //android震动
    public void MergeVibrate()
    {
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // A 5 ms pulse, short enough to feel like a tap rather than a buzz.
        vibrator.vibrate(5);
    }

    public void VibrateMilliseconds(long milliseconds)
    {
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    public boolean showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();

        // Also sends a fixed message to the Unity object "Main Camera"; the result is ignored, so
        // showToast returns true either way.
        callUnity("Main Camera",
                "FromAndroid", "hello unity i'm android");

        return true;
    }

    /**
     * The duration is in seconds from now. For example, 60 sets the trigger to currentTimeMillis()
     * + 60000. RTC_WAKEUP wakes the device when that wall-clock time arrives.
     */
    public void addNotification(int duration) {
        AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        if (getActivity() == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        //添加action标记
        intent.setAction("alarm_action");
        // The component, action and request code 0 are the same on every call, so scheduling again
        // replaces the pending alarm instead of adding another. duration * 1000L is long arithmetic,
        // so durations above 2147483 seconds do not overflow.
        PendingIntent pi = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
        //毫秒为单位，因此需乘以1000
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + duration * 1000L, pi);
    }

    public void removeNotification() {
        // The action and request code must match the values in addNotification, otherwise cancel
        // finds no alarm and the scheduled one still fires.
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        intent.setAction("alarm_action");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
        //将PendingIntent对象设为参数传递给AlarmManager的cancel()方法，便取消了这个PendingIntent对象定义的闹钟
        alarmManager.cancel(pendingIntent);

    }

    // 取消掉当前的通知
    public void cancelCurrentNotification() {
        // Id 666 is the id AlarmReceiver posts under, so this clears only the alarm notification.
        NotificationManager notificationManager = (NotificationManager)getActivity().getSystemService(Activity.NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            notificationManager.cancel(666);
        }
    }

    // 取消掉当前存在的所有消息
    public void cancelAllNotifications() {
        // Removes every notification this app has posted, not only the alarm one.
        NotificationManager notificationManager = (NotificationManager)getActivity().getSystemService(Activity.NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            notificationManager.cancelAll();
        }
    }
}
