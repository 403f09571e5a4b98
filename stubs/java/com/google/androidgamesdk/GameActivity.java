// Stand-in for androidx.games' GameActivity (not served here): a plain Activity, so that
// MyNativeActivity runs under Robolectric without the native game loop.
package com.google.androidgamesdk;

import android.app.Activity;

public class GameActivity extends Activity {
}
