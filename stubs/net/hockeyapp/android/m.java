/*
 * Stand-in for HockeyApp's crash manager, called by its obfuscated name m.a(context, appId) (the
 * crash-reporting registration). Crash reports go nowhere: registering does nothing.
 */
package net.hockeyapp.android;

import android.content.Context;

public class m {
    public static void a(Context context, String appId) {
    }
}
