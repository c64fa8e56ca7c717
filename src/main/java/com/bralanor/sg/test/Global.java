/*
 * Static hooks for login, payment and device description. pay stores its five arguments in public
 * static fields and then posts a Runnable to the main looper, and getDeviceDesc hands the current
 * Unity activity to DeviceTools.getDesc.
 */
package com.bralanor.sg.test;

import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

public class Global
{
    public static void login()
    {
    }

    public static String m_server_id;
    public static String m_player_id;
    public static String m_product_id;
    public static String m_productOrider;
    public static String m_product_ext;

    public static void pay(final String server_id,final String player_id,final String product_id,final String productOrider,final String product_ext)
    {
        m_server_id = server_id;
        m_player_id = player_id;
        m_product_id = product_id;
        m_productOrider = productOrider;
        m_product_ext = product_ext;
        // The Handler is bound to the main looper, so the posted Runnable runs on the UI thread
        // whatever thread pay is called from.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
            }
        });
    }

    public static String getDeviceDesc()
    {
        return DeviceTools.getDesc(UnityPlayer.currentActivity);
    }

}
