/*
 * Stand-in for the Facebook SDK 3 LoginButton, a sign-in service's button. Nothing signs in here (that
 * needs Facebook): a click while the active session is open signs out, closing it; otherwise a click does
 * nothing.
 */
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final Session session = Session.getActiveSession();
                if (session.isOpened()) {
                    session.closeAndClearTokenInformation();
                }
            }
        });
    }

    /**
     * Both setters ignore their argument; the SDK's button uses the permissions and fragment when
     * it opens a session.
     */
    public void setReadPermissions(List<String> permissions) {
    }

    public void setFragment(Fragment fragment) {
    }
}
