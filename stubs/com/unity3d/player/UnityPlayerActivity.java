// Stand-in for Unity's activity (the Unity engine is the host and is not rebuilt): an empty
// activity that makes itself the current activity, as Unity's does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unity's onCreate also creates and shows its player view.
        UnityPlayer.currentActivity = this;
    }
}
