/*
 * Stand-in for the YouTube Android Player API's base activity of a player view, which the app
 * extends under the name com.google.android.youtube.player.b: a plain Activity.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class b extends Activity {
}
