/*
 * Inflates one layout whose message depends on petMode and whose time picker is read only when the
 * schedule button is tapped. Each button closes the dialog first, and one onClick then picks the
 * listener call by button id.
 */
package com.selravan.kids.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selravan.kids.R;

import java.util.Locale;

/**
 * Power-off choice for watches that can be switched off at a set time: "power off now" calls
 * justShutDown, "schedule" calls schedulePower with the picked time as "HH:mm". Cancel only
 * closes.
 */
public class ShutDownDialog extends Dialog implements View.OnClickListener {

    public interface Listener {
        void schedulePower(String param);

        void justShutDown();
    }

    private final Listener listener;
    /**
     * Chooses between the pet message and the regular power-off message; it changes nothing else.
     */
    private final boolean petMode;
    private TimePicker timePicker;

    public ShutDownDialog(Context context, Listener listener, boolean petMode) {
        super(context);
        this.listener = listener;
        this.petMode = petMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_shut_down);
        ((TextView) findViewById(R.id.dialog_content)).setText(petMode ? R.string.pet_send_power_off_command : R.string.send_power_off_command);
        timePicker = (TimePicker) findViewById(R.id.power_off_time_picker);
        // The 24-hour view lets the picked hour go straight into the HH field.
        timePicker.setIs24HourView(true);
        findViewById(R.id.power_off_now_btn).setOnClickListener(this);
        findViewById(R.id.power_off_schedule_btn).setOnClickListener(this);
        findViewById(R.id.dialog_cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel matches neither branch, so it only closes the dialog.
        dismiss();
        if (v.getId() == R.id.power_off_now_btn) {
            listener.justShutDown();
        } else if (v.getId() == R.id.power_off_schedule_btn) {
            // Locale.US with zero padding: 7:05 in the picker gives "07:05".
            listener.schedulePower(String.format(Locale.US, "%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
        }
    }
}
