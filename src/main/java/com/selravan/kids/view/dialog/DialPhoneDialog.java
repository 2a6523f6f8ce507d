/*
 * Shows the given number and maps each button to one callback method. It never dismisses itself,
 * so the callback decides when to close it. The video button is wired for every type but is
 * visible only when type equals TYPE_VIDEO.
 */
package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selravan.kids.R;

/**
 * Shows the watch's number with "call", "listen in" and "cancel", plus "video call" when type is
 * 2. It leaves closing to the callback.
 */
public class DialPhoneDialog extends Dialog implements View.OnClickListener {
    /**
     * Only this value of type shows the video button; any other value hides it.
     */
    public static final int TYPE_VIDEO = 2;

    private final String mobile;
    private final DialPhoneNumberCallBack callBack;
    private final int type;

    public DialPhoneDialog(Context context, String mobile, DialPhoneNumberCallBack callBack, int type) {
        super(context);
        this.mobile = mobile;
        this.callBack = callBack;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_dial_phone);
        ((TextView) findViewById(R.id.dial_number_tv)).setText(mobile);
        findViewById(R.id.dial_call_btn).setOnClickListener(this);
        findViewById(R.id.dial_monitor_btn).setOnClickListener(this);
        findViewById(R.id.dial_cancel_btn).setOnClickListener(this);
        View video = findViewById(R.id.dial_video_btn);
        video.setOnClickListener(this);
        // GONE rather than INVISIBLE, so the hidden button takes no space.
        video.setVisibility(type == TYPE_VIDEO ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dial_call_btn) {
            // true means a normal call; the listen-in button below passes false for the same
            // number.
            callBack.okNumber(mobile, true);
        } else if (id == R.id.dial_monitor_btn) {
            callBack.okNumber(mobile, false);
        } else if (id == R.id.dial_video_btn) {
            callBack.videoCall();
        } else {
            // The cancel button, or any other view using this listener, ends up here.
            callBack.cancle();
        }
    }
}
