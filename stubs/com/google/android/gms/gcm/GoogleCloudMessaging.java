/*
 * Stand-in for Google Cloud Messaging's com.google.android.gms.gcm.GoogleCloudMessaging: a push
 * service on this machine. register() answers a registration id derived from the package and the
 * sender ids (an empty sender id fails as INVALID_SENDER); getMessageType() reads the intent's
 * "message_type" extra, a plain message having none.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        // A new object on every call, where the library hands out one shared instance.
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }

    public String register(String... senderIds) throws IOException {
        for (String senderId : senderIds) {
            if (TextUtils.isEmpty(senderId)) {
                throw new IOException("INVALID_SENDER");
            }
        }
        // Unlike the library's opaque id, this one is readable: package com.example with senders
        // 12 and 34 gives com.example:12,34.
        return context.getPackageName() + ":" + TextUtils.join(",", senderIds);
    }
}
