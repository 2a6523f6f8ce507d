/*
 * Shows a status card inflated from current_info_view and switches it between modes by toggling
 * the visibility of its parts. The modes are manual, powered off, full info with time and battery,
 * and all hidden. Each show method sets the mode text, info block, power-off block and manual text
 * together. address_tv is hidden by showPowerOff and hideAllMessage and otherwise set by
 * setAddressVisiblity, which swaps it with the mode text. The refresh methods change text only and
 * leave visibility alone.
 */
package com.selravan.kids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selravan.kids.R;

public class CurrentInfoView extends RelativeLayout {

    private TextView   address_or_mode_tv, time_tv, location_mode_tv, battery_tv, manual_tv, address_tv;

    private ImageView  battery_iv;

    private LinearLayout all_info_ll, power_off_ll;

    public CurrentInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    public CurrentInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public CurrentInfoView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates with this as root, so the views looked up below are children of this layout and
        // must exist in that resource for the casts to hold.
        LayoutInflater.from(context).inflate(R.layout.current_info_view, this);
        address_or_mode_tv = (TextView) findViewById(R.id.address_or_mode_tv);
        time_tv = (TextView) findViewById(R.id.time_tv);
        location_mode_tv = (TextView) findViewById(R.id.location_mode_tv);
        battery_iv = (ImageView) findViewById(R.id.battery_iv);
        battery_tv = (TextView) findViewById(R.id.battery_tv);
        all_info_ll = (LinearLayout) findViewById(R.id.all_info_ll);
        power_off_ll = (LinearLayout) findViewById(R.id.power_off_ll);
        manual_tv = (TextView) findViewById(R.id.manual_tv);
        address_tv = (TextView) findViewById(R.id.address_tv);
    }

    /**
     * address_tv is not touched here and keeps its previous visibility.
     */
    public void showManualMode() {
        address_or_mode_tv.setVisibility(View.GONE);
        all_info_ll.setVisibility(View.GONE);
        power_off_ll.setVisibility(View.GONE);
        manual_tv.setVisibility(View.VISIBLE);
    }

    public void showTime_batteryinfo(String time, int battery_val, int battery_level) {
        address_or_mode_tv.setVisibility(View.VISIBLE);
        all_info_ll.setVisibility(View.VISIBLE);
        power_off_ll.setVisibility(View.GONE);
        manual_tv.setVisibility(View.GONE);

        time_tv.setText(time);
        battery_tv.setText(battery_val + "%");
        // The tag holds the same percentage string as the text, so the shown value can be read
        // back from the view.
        battery_tv.setTag(battery_val + "%");

        // A positive level chooses the icon directly: 1 to 4 map to icons 0 to 3, and any higher
        // level to icon 4.
        if (battery_level > 0) {
            switch (battery_level) {
                case 1:
                    battery_iv.setBackgroundResource(R.drawable.new_battery_0);
                    break;
                case 2:
                    battery_iv.setBackgroundResource(R.drawable.new_battery_1);
                    break;
                case 3:
                    battery_iv.setBackgroundResource(R.drawable.new_battery_2);
                    break;
                case 4:
                    battery_iv.setBackgroundResource(R.drawable.new_battery_3);
                    break;
                default:
                    battery_iv.setBackgroundResource(R.drawable.new_battery_4);
                    break;
            }
        } else {
            // Without a level the percentage is bucketed instead; e.g. 60 is at least 56 but below
            // 79, giving icon 3, while 34 gives icon 0.
            if (battery_val >= 79) {
                battery_iv.setBackgroundResource(R.drawable.new_battery_4);
            } else if (battery_val >= 56) {
                battery_iv.setBackgroundResource(R.drawable.new_battery_3);
            } else if (battery_val >= 42) {
                battery_iv.setBackgroundResource(R.drawable.new_battery_2);
            } else if (battery_val >= 35) {
                battery_iv.setBackgroundResource(R.drawable.new_battery_1);
            } else {
                battery_iv.setBackgroundResource(R.drawable.new_battery_0);
            }
        }

    }

    public void showPowerOff() {
        address_or_mode_tv.setVisibility(View.GONE);
        address_tv.setVisibility(View.GONE);
        all_info_ll.setVisibility(View.GONE);
        power_off_ll.setVisibility(View.VISIBLE);
        manual_tv.setVisibility(View.GONE);
    }

    /**
     * Same visibility set as showAllinfo, plus the new mode text.
     */
    public void showAddressOrMode(String address_or_mode) {
        address_or_mode_tv.setVisibility(View.VISIBLE);
        all_info_ll.setVisibility(View.VISIBLE);
        power_off_ll.setVisibility(View.GONE);
        manual_tv.setVisibility(View.GONE);
        address_or_mode_tv.setText(address_or_mode);
    }

    public void showAllinfo() {
        address_or_mode_tv.setVisibility(View.VISIBLE);
        all_info_ll.setVisibility(View.VISIBLE);
        power_off_ll.setVisibility(View.GONE);
        manual_tv.setVisibility(View.GONE);
    }

    public void reFreshModeOrAddress(String address_or_mode) {
        address_or_mode_tv.setText(address_or_mode);
    }

    public void reFreshAddress(String address) {
        address_tv.setText(address);
    }

    /**
     * Clears the mode, time and battery text and the battery tag; address_tv is hidden but keeps
     * its text.
     */
    public void hideAllMessage() {
        address_or_mode_tv.setVisibility(View.GONE);
        address_tv.setVisibility(View.GONE);
        all_info_ll.setVisibility(View.GONE);
        power_off_ll.setVisibility(View.GONE);
        manual_tv.setVisibility(View.GONE);
        time_tv.setText("");
        battery_tv.setText("");
        battery_tv.setTag("");
        address_or_mode_tv.setText("");
    }

    /**
     * True shows the address in place of the mode text and false does the reverse, so this call
     * never leaves both visible.
     */
    public void setAddressVisiblity(boolean flag) {
        if (flag) {
            address_tv.setVisibility(View.VISIBLE);
            address_or_mode_tv.setVisibility(View.GONE);
        } else {
            address_tv.setVisibility(View.GONE);
            address_or_mode_tv.setVisibility(View.VISIBLE);
        }
    }
}
