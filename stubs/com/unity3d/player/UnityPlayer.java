// Stand-in for the Unity engine's UnityPlayer, not Unity's code: only the static that the plug-in reads.
// A game's own Unity classes.jar provides the real class, so the plug-in jar leaves this out.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
    public static Activity currentActivity;
}
