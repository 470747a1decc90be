/*
 * Stand-in for the Facebook SDK 3 FacebookDialog: the native share dialog, which belongs to the Facebook
 * app. It can be presented only when that app is installed, and presenting hands the share to it.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FacebookDialog {
    private static final String FACEBOOK_APP = "com.facebook.katana";

    private final Activity activity;
    private final Bundle params;

    private FacebookDialog(Activity activity, Bundle params) {
        this.activity = activity;
        this.params = params;
    }

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    /**
     * A presented dialog call.
     */
    public static class PendingCall {
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        try {
            // The features are ignored; only whether the app is installed counts, where the SDK
            // also checks that the installed app supports them.
            context.getPackageManager().getPackageInfo(FACEBOOK_APP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public PendingCall present() {
        // The SDK starts its dialog for a result that comes back through UiLifecycleHelper; this
        // plain send expects none.
        activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_APP).setType("text/plain")
                .putExtras(params));
        return new PendingCall();
    }

    public static class ShareDialogBuilder {
        private final Activity activity;
        private final Bundle params = new Bundle();

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShareDialogBuilder setLink(String link) {
            params.putString("link", link);
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            params.putString("description", description);
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            params.putString("caption", caption);
            return this;
        }

        public ShareDialogBuilder setName(String name) {
            params.putString("name", name);
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(activity, params);
        }
    }
}
