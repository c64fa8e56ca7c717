/*
 * Schedules local notifications with the alarm manager, shows them when the alarm broadcast comes
 * back to this receiver, and keeps each one in the "Notification" shared preferences under its id.
 * The static Register and Unregister methods work through UnityPlayer.currentActivity, so an
 * activity must exist when they are called. After a reboot, onReceive reloads the stored entries
 * and arms them again without saving. A one-shot entry is marked disabled once it fires, while a
 * repeating entry arms itself for one day later each time it fires.
 */
package com.bralanor.sg.test;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver
{

    static class BleachNotification
    {

        public int Id;
        public String Name;
        public String Title;
        public String Content;
        public long TriggerMillis;
        public boolean Repeat;

        public BleachNotification(int id, String name, String title, String content, long triggerMillis, boolean repeat)
        {
            Id = id;
            Name = name;
            Title = title;
            Content = content;
            // A repeating time is rolled forward to the future, while a one-shot time in the past
            // is kept as is, and the alarm manager fires such an alarm at once.
            TriggerMillis = repeat ? GetNextRepeatTime(triggerMillis) : triggerMillis;
            Repeat = repeat;
        }

        // Advances the trigger time by whole days until it is no longer in the past.
        private long GetNextRepeatTime(long time)
        {
            // Uses the wall clock, as the RTC_WAKEUP alarms do, so saved times stay valid across a reboot.
            long now = System.currentTimeMillis();
            // Example: a time 3 days and 1 hour ago is advanced four times, to 23 hours from now,
            // and a time already in the future is returned unchanged.
            while (time < now)
            {
                time += RepeatInterval;
            }
            return time;
        }
    }

    /**
     * Equals 86,400,000 ms, which fits in an int, and it is widened to long wherever it is added
     * to a time.
     */
    static final int RepeatInterval = 24 * 3600 * 1000;

    /**
     * Only ids 0 to 9 are scanned when entries are restored after boot, so entries saved under
     * other ids are not re-armed.
     */
    static final int NotificationCount = 10;

    @Override
    public void onReceive(Context context, Intent intent)
    {

        String action = intent.getAction();
        android.util.Log.d("UnitySanguo", "Bleach: onReceive......................" + action);

        // After boot, every enabled entry is re-armed. Repeating ones have their stored time
        // rolled forward by the constructor, and no notification is shown here.
        if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED))
        {
            ArrayList<BleachNotification> list = LoadAllNotification(context);
            for (BleachNotification notification : list)
            {
                Register(context, notification, false);
            }
            return;
        }

        // An intent without a "repeat" extra matches neither branch, because the defaults differ.
        // A one-shot entry is marked disabled so a later boot will not re-arm it.
        if (!intent.getBooleanExtra("repeat", true))
        {
            int id = intent.getIntExtra("id", -1);
            if (id != -1)
            {
                DisableNotification(context, id);
            }
        } else if (intent.getBooleanExtra("repeat", false))
        {
            // A repeating entry arms its next day itself; it is already stored, so it is not saved again.
            Register(context, new BleachNotification(intent.getIntExtra("id", 0), intent.getStringExtra("name"), intent.getStringExtra("title"), intent.getStringExtra("content"), System.currentTimeMillis() + RepeatInterval, true), false);
        }

        ApplicationInfo applicationInfo = null;

        try
        {
            final PackageManager pm = context.getPackageManager();
            applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch(final PackageManager.NameNotFoundException e)
        {
            android.util.Log.d("UnitySanguo", "Bleach: onReceive failed, reason: get applicationInfo failed.");
        }

        // Tapping the notification opens the app's launch activity. Every notification shares
        // request code 0 for this PendingIntent.
        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        PendingIntent pi = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        Bundle bundle = intent.getExtras();

        Notification.Builder mBuilder = new Notification.Builder(context);
        mBuilder.setTicker((String) bundle.get("name"));
        mBuilder.setSmallIcon(applicationInfo.icon);
        mBuilder.setContentTitle((String) bundle.get("title"));
        mBuilder.setContentText((String) bundle.get("content"));
        mBuilder.setAutoCancel(true);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setContentIntent(pi);
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        mBuilder.setPriority(Notification.PRIORITY_HIGH);
        mBuilder.setNumber(intent.getIntExtra("id", 0));

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the entry id replaces any earlier notification with that id, and
        // Unregister cancels it by the same id.
        nm.notify(intent.getIntExtra("id", 0), mBuilder.build());

        android.util.Log.d("UnitySanguo", "Bleach: notify succeed!");
    }

    public static void Register(int id, String name, String title, String content, int secondsFromNow, boolean repeat)
    {
        // Multiplying by 1000L keeps the product in long, so a large delay such as 3,000,000
        // seconds does not overflow int.
        long time = System.currentTimeMillis() + secondsFromNow * 1000L;
        Register(UnityPlayer.currentActivity, new BleachNotification(id, name, title, content, time, repeat), true);
    }

    private static void Register(Context context, BleachNotification bn, boolean isSave)
    {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Lets the broadcast reach the app even when it is in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        intent.putExtra("name", bn.Name);
        intent.putExtra("title", bn.Title);
        intent.putExtra("content", bn.Content);
        intent.putExtra("id", bn.Id);
        intent.putExtra("repeat", bn.Repeat);

        // Using the id as request code with FLAG_UPDATE_CURRENT keeps one pending alarm per id:
        // registering the same id again replaces the earlier alarm and its extras.
        PendingIntent pi = PendingIntent.getBroadcast(context, bn.Id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // On API 23 and later the alarm is exact and may fire during Doze. On API 19 to 22
        // setExact is used, because set became inexact there. Older versions use set. RTC_WAKEUP
        // means wall-clock time and wakes the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, bn.TriggerMillis, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, bn.TriggerMillis, pi);
        } else
        {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, bn.TriggerMillis, pi);
        }

        if (isSave)
        {
            SaveNotification(bn);
        }
        android.util.Log.d("UnitySanguo", "Bleach: Start Alarm...,id: " + bn.Id + "  name: " + bn.Name + "  title: " + bn.Title + "  content: " + bn.Content + "  triggerMillis: " + bn.TriggerMillis + "  currentTime:" + System.currentTimeMillis() + "  repeat: " + bn.Repeat);
    }

    public static void Unregister(int id)
    {
        Activity activity = UnityPlayer.currentActivity;
        Intent intent = new Intent(activity, AlarmReceiver.class);
        // PendingIntent matching ignores extras and flags, so this bare intent with the same class
        // and request code finds the alarm armed by Register.
        PendingIntent pi = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pi);

        NotificationManager notifyMgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.cancel(id);

        // The removal is also recorded in storage, so a reboot will not bring the alarm back.
        DisableNotification(activity, id);

        android.util.Log.d("UnitySanguo", "Bleach: Cancel, id: " + id);
    }

    private static void DisableNotification(Context context, int id)
    {
        SharedPreferences sp = context.getSharedPreferences("Notification", Context.MODE_APPEND);
        SharedPreferences.Editor edit = sp.edit();
        String sid = String.valueOf(id);
        // Only the on/off key is set to -1, and the stored fields stay in place.
        // LoadAllNotification skips any id whose key is -1 or absent.
        edit.putInt(sid, -1);
        edit.commit();
    }

    private static void SaveNotification(BleachNotification notification)
    {
        // Writes through the current Unity activity rather than a passed context.
        SharedPreferences sp = UnityPlayer.currentActivity.getSharedPreferences("Notification", Context.MODE_APPEND);
        SharedPreferences.Editor edit = sp.edit();
        String sid = String.valueOf(notification.Id);
        // Layout for id 3: "3" holds 1, then "3name", "3title", "3content", "3triggerTime" and
        // "3repeat". Saving the same id again overwrites these.
        edit.putInt(sid, 1);
        edit.putString(sid + "name", notification.Name);
        edit.putString(sid + "title", notification.Title);
        edit.putString(sid + "content", notification.Content);
        edit.putLong(sid + "triggerTime", notification.TriggerMillis);
        edit.putBoolean(sid + "repeat", notification.Repeat);
        edit.commit();
    }

    private static ArrayList<BleachNotification> LoadAllNotification(Context context)
    {
        ArrayList<BleachNotification> notifications = new ArrayList<BleachNotification>();
        SharedPreferences sp = context.getSharedPreferences("Notification", Context.MODE_APPEND);
        for (int i = 0; i < NotificationCount; i++)
        {
            String sid = String.valueOf(i);
            if (sp.getInt(sid, -1) != -1)
            {
                // Missing fields fall back to empty strings, time 0 and non-repeating.
                BleachNotification bn = new BleachNotification(i, sp.getString(sid + "name", ""), sp.getString(sid + "title", ""), sp.getString(sid + "content", ""), sp.getLong(sid + "triggerTime", 0), sp.getBoolean(sid + "repeat", false));
                notifications.add(bn);
            }
        }
        return notifications;
    }
}
