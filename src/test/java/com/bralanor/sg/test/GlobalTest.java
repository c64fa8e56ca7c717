/*
 * Tests the static entry points of Global and LocaleHelper under Robolectric. pay must record its
 * five arguments in public static fields and queue work on the main looper. getDeviceDesc must
 * name the model and the screen size once a launcher activity exists. The locale getters must
 * follow the JVM default locale.
 */
package com.bralanor.sg.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalTest
{
    @Test
    public void payRecordsTheOrderAndPostsItsTask()
    {
        Global.pay("s1", "p1", "gems", "order1", "ext");
        // Robolectric's main looper is paused, so a task that pay posted is still pending and the
        // looper is not idle.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals("s1 p1 gems order1 ext", Global.m_server_id + " " + Global.m_player_id + " " + Global.m_product_id + " " + Global.m_productOrider + " " + Global.m_product_ext);
    }

    @Test
    public void deviceDescNamesTheModelAndTheScreen()
    {
        // getDeviceDesc needs a live activity, so one is created first.
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        String desc = Global.getDeviceDesc();
        assertTrue(desc, desc.contains(Build.MODEL) && desc.contains(dm.widthPixels + "x" + dm.heightPixels));
    }

    // The game reaches the private methods through JNI; reflection does the same here.
    @Test
    public void localeGivesTheDefaultLanguageAndCountry() throws Exception
    {
        // CANADA_FRENCH is language fr with country CA.
        Locale.setDefault(Locale.CANADA_FRENCH);
        Method language = LocaleHelper.class.getDeclaredMethod("getCurrentLanguage");
        Method country = LocaleHelper.class.getDeclaredMethod("getCurrentCountry");
        language.setAccessible(true);
        country.setAccessible(true);
        assertEquals("fr_CA", language.invoke(null) + "_" + country.invoke(null));
    }
}
