/*
 * Tests the alarm-backed notification scheduling under Robolectric, driving AlarmReceiver's static
 * Register and Unregister and then reading three places: the shadow AlarmManager's schedule, the
 * shadow NotificationManager and the "Notification" shared preferences. Each test starts from a
 * fresh launcher activity. The helpers look up an alarm by its PendingIntent request code, which
 * equals the entry id, fire it as the system would, and read the saved flag. The tests cover
 * arming, firing one-shot and repeating entries, cancelling, and re-arming after boot when no game
 * activity exists.
 */
package com.bralanor.sg.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest
{
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, one day.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private Activity activity;
    private AlarmManager alarmMgr;
    private NotificationManager notifyMgr;

    @Before
    public void setUp()
    {
        // setup() runs onCreate, which stores the activity in UnityPlayer.currentActivity before
        // any Register call.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        alarmMgr = activity.getSystemService(AlarmManager.class);
        notifyMgr = activity.getSystemService(NotificationManager.class);
    }

    /**
     * Returns the first scheduled alarm whose request code equals id. It returns null when none is
     * left, which the tests use to show that an alarm was cancelled or consumed.
     */
    private ScheduledAlarm alarmFor(int id)
    {
        for (ScheduledAlarm alarm : shadowOf(alarmMgr).getScheduledAlarms())
        {
            if (shadowOf(alarm.operation).getRequestCode() == id)
            {
                return alarm;
            }
        }
        return null;
    }

    // Fires the alarm as Android does: it leaves the schedule and its PendingIntent is sent.
    private void fire(int id)
    {
        shadowOf(alarmMgr).fireAlarm(alarmFor(id));
        // The broadcast reaches the receiver through the paused main looper, so idle() runs it
        // before the test's asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int stored(int id)
    {
        // A missing key yields -1. The tests read 1 as an active entry and -1 as a cleared one.
        return activity.getSharedPreferences("Notification", Context.MODE_PRIVATE).getInt(String.valueOf(id), -1);
    }

    @Test
    public void registerArmsAnExactWallClockAlarmAndSavesTheEntry()
    {
        long now = System.currentTimeMillis();
        AlarmReceiver.Register(3, "name", "title", "content", 60, false);
        ScheduledAlarm alarm = alarmFor(3);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // A delay of 60 s arms the alarm at now + 60,000 ms, with 1 s of slack for the time
        // between now and Register.
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 1000);
        assertEquals(1, stored(3));
    }

    @Test
    public void firedOneShotPostsItsNotificationAndIsDisabled()
    {
        AlarmReceiver.Register(1, "name", "title", "content", 60, false);
        fire(1);
        Notification n = shadowOf(notifyMgr).getNotification(1);
        assertEquals("name", n.tickerText);
        assertEquals("title", shadowOf(n).getContentTitle());
        assertEquals("content", shadowOf(n).getContentText());
        assertNotEquals(0, activity.getApplicationInfo().icon);
        assertEquals(activity.getApplicationInfo().icon, n.getSmallIcon().getResId());
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Firing a one-shot entry clears both its saved flag and its place in the schedule.
        assertEquals(-1, stored(1));
        assertNull(alarmFor(1));
    }

    @Test
    public void firedRepeatingEntryIsArmedADayLaterWithoutTheGame()
    {
        AlarmReceiver.Register(2, "name", "title", "content", 60, true);
        // With no game activity, the re-arm must work from the receiver's own context.
        UnityPlayer.currentActivity = null;
        fire(2);
        assertNotNull(shadowOf(notifyMgr).getNotification(2));
        // The next trigger is one DAY after the firing, not after the original 60 s.
        assertEquals(System.currentTimeMillis() + DAY, alarmFor(2).getTriggerAtMs(), 1000);
        assertEquals(1, stored(2));
    }

    @Test
    public void unregisterCancelsTheAlarmAndTheShownNotification()
    {
        AlarmReceiver.Register(4, "name", "title", "content", 60, true);
        fire(4);
        AlarmReceiver.Unregister(4);
        assertNull(alarmFor(4));
        assertNull(shadowOf(notifyMgr).getNotification(4));
        assertEquals(-1, stored(4));
    }

    @Test
    public void bootRearmsActiveEntriesOfIdsZeroToNineWithoutTheGame()
    {
        // Ids 0 and 1 stay active, id 5 is cleared, and id 10 falls outside the 0 to 9 range that
        // boot scans.
        AlarmReceiver.Register(0, "daily", "title", "content", 3600, true);
        AlarmReceiver.Register(1, "once", "title", "content", 60, false);
        AlarmReceiver.Register(5, "cancelled", "title", "content", 60, false);
        AlarmReceiver.Unregister(5);
        AlarmReceiver.Register(10, "beyond", "title", "content", 60, false);
        // Entry 0 was saved three days ago for one hour from now; then the reboot: alarms are gone
        // and no Unity activity exists.
        activity.getSharedPreferences("Notification", Context.MODE_PRIVATE).edit().putLong("0triggerTime", System.currentTimeMillis() - 3 * DAY + 3600000).commit();
        // Wiping every alarm reproduces what a reboot does to the schedule.
        alarmMgr.cancelAll();
        UnityPlayer.currentActivity = null;
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The stale time now − 72 h + 1 h lies in the past; stepping forward one day at a time
        // gives now + 1 h.
        assertEquals(System.currentTimeMillis() + 3600000, alarmFor(0).getTriggerAtMs(), 1000);
        assertNotNull(alarmFor(1));
        assertNull(alarmFor(5));
        assertNull(alarmFor(10));
        // Boot only re-arms entries and posts nothing.
        assertTrue(shadowOf(notifyMgr).getAllNotifications().isEmpty());
    }
}
