// Stand-in for the Unity engine's launcher activity, not Unity's code: it only makes itself
// UnityPlayer.currentActivity, as the engine does. A game's Unity classes.jar provides the real one.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Unity's onCreate also builds the player view; this one does not.
        UnityPlayer.currentActivity = this;
    }
}
