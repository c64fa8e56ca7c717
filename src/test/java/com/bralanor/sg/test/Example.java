package com.bralanor.sg.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The start, not a test: does the game's part (its launcher activity, the statics called as its C#
 * calls them) and the system's (firing an alarm) under Robolectric, and prints what came back.
 * README runs it alone: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
    @Test
    public void run() throws Exception
    {
        // setup() runs onCreate, which makes this activity UnityPlayer.currentActivity; the alarm
        // manager below is taken from it.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Global.login();
        Global.pay("server1", "player1", "gems_100", "order1", "first purchase");
        System.out.println("device: " + Global.getDeviceDesc());
        // Both methods are private and static: setAccessible opens them and invoke takes null.
        Method language = LocaleHelper.class.getDeclaredMethod("getCurrentLanguage");
        Method country = LocaleHelper.class.getDeclaredMethod("getCurrentCountry");
        language.setAccessible(true);
        country.setAccessible(true);
        System.out.println("locale: " + language.invoke(null) + "_" + country.invoke(null));
        System.out.println("order: " + Global.m_server_id + ", " + Global.m_player_id + ", " + Global.m_product_id + ", " + Global.m_productOrider + ", " + Global.m_product_ext);

        AlarmReceiver.Register(1, "energy", "Energy full", "Come back and play", 60, false);
        AlarmReceiver.Register(2, "daily", "Daily reward", "Your reward is waiting", 3600, true);
        AlarmManager alarmMgr = UnityPlayer.currentActivity.getSystemService(AlarmManager.class);
        for (ScheduledAlarm alarm : shadowOf(alarmMgr).getScheduledAlarms())
        {
            System.out.println("alarm: id " + shadowOf(alarm.operation).getRequestCode() + " at " + new Date(alarm.getTriggerAtMs()));
        }
        // The one-shot is due first: Android takes it off the schedule and sends its PendingIntent.
        shadowOf(alarmMgr).fireAlarm(shadowOf(alarmMgr).peekNextScheduledAlarm());
        // Runs the main looper so the sent broadcast reaches the receiver before notification 1 is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(UnityPlayer.currentActivity.getSystemService(NotificationManager.class)).getNotification(1);
        System.out.println("notification 1: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
        AlarmReceiver.Unregister(2);
        // Expect 0: the fired one-shot left the schedule and Unregister cancelled entry 2.
        System.out.println("alarms left after Unregister(2): " + shadowOf(alarmMgr).getScheduledAlarms().size());
    }
}
