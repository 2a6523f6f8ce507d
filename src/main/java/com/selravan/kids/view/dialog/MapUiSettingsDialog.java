/*
 * Shows a radio group with the current map type checked and forwards the next change to the
 * listener before dismissing. The chosen constructor sets atTop: the one with a top margin pins
 * the window to the top right at that y offset, and the other leaves the window where the dialog
 * normally sits. The window background is made transparent, so only the layout's own shape shows.
 */
package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.selravan.kids.R;

/**
 * Choice of the map type: radios uisettings_2d_btn, uisettings_3d_btn, uisettings_satellite_btn.
 * A choice goes to the listener and closes the dialog. With a top margin the dialog sits at the
 * top right at that height (beside the button that opened it), else in the middle.
 */
public class MapUiSettingsDialog extends Dialog {
    private final int checkedRadioId;
    private final RadioGroup.OnCheckedChangeListener listener;
    private final int topMargin;
    /**
     * Set by whichever constructor ran; true only for the one that takes topMargin.
     */
    private final boolean atTop;

    public MapUiSettingsDialog(Context context, int checkedRadioId, RadioGroup.OnCheckedChangeListener listener, int topMargin) {
        super(context);
        this.checkedRadioId = checkedRadioId;
        this.listener = listener;
        this.topMargin = topMargin;
        this.atTop = true;
    }

    public MapUiSettingsDialog(Context context, int checkedRadioId, RadioGroup.OnCheckedChangeListener listener) {
        super(context);
        this.checkedRadioId = checkedRadioId;
        this.listener = listener;
        this.topMargin = 0;
        this.atTop = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_map_uisettings);
        // Touching outside closes the dialog without any answer to the listener.
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (atTop) {
                // With top gravity, lp.y counts down from the top edge, so topMargin is the
                // distance in pixels from that edge.
                window.setGravity(Gravity.TOP | Gravity.RIGHT);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.y = topMargin;
                window.setAttributes(lp);
            }
        }

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.uisettings_group);
        // Checked before the listener is set, so this initial check is not taken as a choice and
        // does not close the dialog.
        radioGroup.check(checkedRadioId);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The listener may be null; the dialog still closes.
                if (listener != null) {
                    listener.onCheckedChanged(group, checkedId);
                }
                dismiss();
            }
        });
    }
}
