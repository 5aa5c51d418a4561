// Stand-in for the Unity engine's UnityPlayerActivity, on the test class path only: a plain activity
// that, like Unity's, makes itself UnityPlayer.currentActivity when created.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike Unity's, starts no engine or player view.
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
