/*
 * A three-button dialog whose click handler always closes it first. It then calls the listener
 * method for the camera or the album button. The cancel button, or any other click, calls nothing.
 */
package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.selravan.kids.R;

/**
 * Asks where a new head picture comes from: the camera or the album. Cancel only closes it.
 */
public class ChooseHeadImageDialog extends Dialog implements View.OnClickListener {

    public interface Listener {
        void getImgaeFromCamera();

        void getImageFormAlbum();
    }

    private final Listener listener;

    public ChooseHeadImageDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_head_image);
        findViewById(R.id.head_from_camera_btn).setOnClickListener(this);
        findViewById(R.id.head_from_album_btn).setOnClickListener(this);
        findViewById(R.id.dialog_cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed for every button, and before the callback runs.
        dismiss();
        if (v.getId() == R.id.head_from_camera_btn) {
            listener.getImgaeFromCamera();
        } else if (v.getId() == R.id.head_from_album_btn) {
            listener.getImageFormAlbum();
        }
    }
}
