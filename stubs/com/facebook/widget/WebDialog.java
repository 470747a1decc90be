/*
 * Stand-in for the Facebook SDK 3 WebDialog: the feed dialog, a web page of Facebook's in the real SDK.
 * Here it is a plain dialog showing the story's name and link, with a Share button. Share reports a post
 * id to the OnCompleteListener; cancelling reports a FacebookOperationCanceledException. Nothing is posted
 * over the network.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {

    private WebDialog(Context context, Bundle params, final OnCompleteListener listener) {
        super(context);
        final LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        final TextView story = new TextView(context);
        story.setText(params.getString("name", "") + "\n" + params.getString("link", ""));
        content.addView(story);
        final Button share = new Button(context);
        share.setText("Share");
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                final Bundle values = new Bundle();
                // Only the current time in milliseconds, not the id of any post, as the SDK would
                // report.
                values.putString("post_id", String.valueOf(System.currentTimeMillis()));
                listener.onComplete(values, null);
            }
        });
        content.addView(share);
        setContentView(content);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onComplete(new Bundle(), new FacebookOperationCanceledException());
            }
        });
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Bundle params;
        private OnCompleteListener listener;

        /**
         * The session is ignored, so none need be open, where the SDK's dialog uses the session's
         * access token.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            this.context = context;
            this.params = params;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, params, listener);
        }
    }
}
