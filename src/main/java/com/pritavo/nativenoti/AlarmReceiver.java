/*
 * Handles alarm broadcasts: for the "alarm_action" action it builds a notification with a custom
 * layout and posts it under the fixed id 666, while "repeat_alarm_timer" is only logged. Tapping
 * the notification or its play button reopens the game. A live Unity activity is preferred as the
 * target, with the app's launch activity used otherwise. The alarm comes from the broadcast
 * PendingIntent that UnityAndroidNoti schedules, and UnityAndroidNoti cancels the notification by
 * the same id 666.
 */
package com.pritavo.nativenoti;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import java.lang.reflect.Field;

/**
 * 定时器接收类
 */
public class AlarmReceiver extends BroadcastReceiver
{
    private NotificationManager m_notificationMgr = null;
    private static final int NOTIFICATION_FLAG = 3;

    public AlarmReceiver()
    {

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The manager is fetched again from the broadcast's context on every delivery, so the
        // field only holds whatever the latest broadcast supplied.
        m_notificationMgr = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);
        // These action strings must match the ones set on the intent by UnityAndroidNoti; any
        // other action does nothing.
        if (intent.getAction().equals("repeat_alarm_timer")) {
            Log.e("alarm_receiver", "周期闹钟");
        } else if (intent.getAction().equals("alarm_action")) {
            Log.e("alarm_receiver", "定时闹钟");
            showButtonNotify(context, m_notificationMgr);
        }
    }

    /**
     * Reads the static field currentActivity of UnityPlayer by reflection; each reflection failure
     * is swallowed and yields null.
     */
    Activity getActivity()
    {
        Activity unityActivity = null;
        try
        {
            Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
            Field activityField = classtype.getDeclaredField("currentActivity");
            unityActivity = ((Activity) activityField.get(classtype));
        }
        catch (ClassNotFoundException e)
        { }
        catch (IllegalAccessException e)
        { }
        catch (NoSuchFieldException e)
        { }
        return unityActivity;
    }

    public void showButtonNotify(Context context, NotificationManager notificationManager)
    {
        Notification.Builder mBuilder = new Notification.Builder(context);
        mBuilder.setAutoCancel(true);
        RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.tile_notification_layout); //自定义ui
        //通知点击回到游戏
        if (context == null)
        {
            return;
        }
        // Without a Unity activity (the game was closed, so the alarm started a fresh process) a tap
        // opens the app's launcher activity instead.
        Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // When the game is still running, the intent targets the class of its current activity, so
        // the tap returns to that activity.
        if (getActivity() != null && getActivity().getClass() != null)
        {
            i = new Intent(context, getActivity().getClass());
        }
        if (i == null)
        {
            return;
        }
        // Request code 0 and flags 0 are used on every call, so successive notifications share one
        // PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
        if (pi == null)
        {
            return;
        }
        mRemoteViews.setOnClickPendingIntent(R.id.playButton, pi);
        // On Android 8.0 and later a notification needs a channel; creating the channel again with
        // the same id on each alarm keeps the existing one rather than adding another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.pritavo.noti.channel",
                    "pritavo.noti.push", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId("com.pritavo.noti.channel");
        } else {
            mBuilder.setDefaults(8);
        }

        mBuilder.setContent(mRemoteViews)
                .setContentIntent(pi)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setSmallIcon(R.mipmap.noti_icon)
                .setAutoCancel(true);
        Notification mNotification = mBuilder.build();
        //设置显示方式
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // A fixed id means a newer alarm replaces the notification still shown rather than
        // stacking a second one.
        notificationManager.notify(666,mNotification);
    }
}
