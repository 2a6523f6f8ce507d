/*
 * Subclass of SBMainActivity that finds its views, wires their click handlers and supplies intent
 * builders for starting it. onCreate registers the activity with its own OnViewChangedNotifier,
 * and each setContentView call fires that notifier. The notifier calls onViewChanged, which fills
 * the superclass view fields, attaches listeners and finally runs setupViews. Several buttons
 * share a handler with their pet-mode counterparts. updateStepCount is rerouted to the UI thread,
 * and IntentBuilder_ starts the activity from a Context or a support Fragment, with or without a
 * result.
 */
package com.selravan.kids.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.view.HeaderViewPager;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SBMainActivity_ extends SBMainActivity implements HasViews, OnViewChangedListener {

    /**
     * Holds the listener registered during onCreate; the setContentView overrides here notify it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current before init_ makes the static registration in init_ land in
        // it. The previous notifier is restored after super.onCreate, so other code keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, so the fields are bound only after
        // super.onCreate has run.
        setContentView(R.layout.activity_sb_main);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever type the caller assigns: a view of another type fails with
        // ClassCastException at that assignment, and an id absent from the layout gives null.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change rebinds all fields and listeners through onViewChanged; the two
        // overloads below do the same.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for building an intent that launches this activity from a context.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Builder whose startForResult delivers the result to the given fragment.
     */
    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields can end up null when an id is absent from the current layout; the listener blocks
        // below skip such views.
        pedometer_tv = (TextView) hasViews.internalFindViewById(R.id.pedometer_tv);
        chat_red_point = (TextView) hasViews.internalFindViewById(R.id.chat_red_point);
        terminal_name_tv = (TextView) hasViews.internalFindViewById(R.id.terminal_name_tv);
        old_child_mode_ll = hasViews.internalFindViewById(R.id.old_child_mode_ll);
        pet_mode_ll = hasViews.internalFindViewById(R.id.pet_mode_ll);
        rootView = hasViews.internalFindViewById(R.id.root);
        app_setting_btn = hasViews.internalFindViewById(R.id.app_setting_btn);
        dial_btn = hasViews.internalFindViewById(R.id.dial_btn);
        pet_call_btn_rl = hasViews.internalFindViewById(R.id.pet_call_btn_rl);
        dial_tv = (TextView) hasViews.internalFindViewById(R.id.dial_tv);
        chat_btn = hasViews.internalFindViewById(R.id.chat_btn);
        chat_tv = (TextView) hasViews.internalFindViewById(R.id.chat_tv);
        control_btn = hasViews.internalFindViewById(R.id.control_btn);
        control_tv = (TextView) hasViews.internalFindViewById(R.id.control_tv);
        heart_rate_btn_iv = (ImageView) hasViews.internalFindViewById(R.id.heart_rate_btn_iv);
        pedometer_ll = hasViews.internalFindViewById(R.id.pedometer_ll);
        mFloatingActionButton = (FloatingActionButton) hasViews.internalFindViewById(R.id.floatingActionButton);
        viewPager = (HeaderViewPager) hasViews.internalFindViewById(R.id.viewPager);
        address_tv = (TextView) hasViews.internalFindViewById(R.id.address_tv);
        watch_time_tv = (TextView) hasViews.internalFindViewById(R.id.watch_time_tv);
        battery_tv = (TextView) hasViews.internalFindViewById(R.id.battery_tv);
        battery_iv = (ImageView) hasViews.internalFindViewById(R.id.battery_iv);
        manual_tv = (TextView) hasViews.internalFindViewById(R.id.manual_tv);
        power_off_ll = (LinearLayout) hasViews.internalFindViewById(R.id.power_off_ll);
        loc_mode_tv = (TextView) hasViews.internalFindViewById(R.id.loc_mode_tv);
        // These views only receive listeners, so they stay local.
        View view_header_iv = hasViews.internalFindViewById(R.id.header_iv);
        View view_pet_dial_btn = hasViews.internalFindViewById(R.id.pet_dial_btn);
        View view_pet_chat_btn = hasViews.internalFindViewById(R.id.pet_chat_btn);
        View view_pet_control_btn = hasViews.internalFindViewById(R.id.pet_control_btn);
        View view_time_btn = hasViews.internalFindViewById(R.id.time_btn);
        View view_pet_time_btn = hasViews.internalFindViewById(R.id.pet_time_btn);
        View view_add_watch_btn = hasViews.internalFindViewById(R.id.add_watch_btn);
        View view_map_notice_iv = hasViews.internalFindViewById(R.id.map_notice_iv);
        if (view_header_iv != null) {
            view_header_iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    SBMainActivity_.this.startTerminalInfoActivity();
                }
            });
        }
        if (view_header_iv != null) {
            // Returning true consumes the long press, so deleting the terminal does not also fire
            // the click that opens terminal info.
            view_header_iv.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(android.view.View v) {
                    SBMainActivity_.this.deleteTerminal();
                    return true;
                }
            });
        }
        if (app_setting_btn != null) {
            app_setting_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    SBMainActivity_.this.startAppSettingActivity();
                }
            });
        }
        if (pedometer_ll != null) {
            pedometer_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    SBMainActivity_.this.startPedometerActivity();
                }
            });
        }
        // The normal and pet-mode dial buttons both call dial(); the chat, control and time
        // buttons below are paired the same way.
        if (dial_btn != null) {
            dial_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    SBMainActivity_.this.dial();
                }
            });
        }
        if (view_pet_dial_btn != null) {
            view_pet_dial_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    SBMainActivity_.this.dial();
                }
            });
        }
        if (chat_btn != null) {
            chat_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    SBMainActivity_.this.startChatActivity();
                }
            });
        }
        if (view_pet_chat_btn != null) {
            view_pet_chat_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    SBMainActivity_.this.startChatActivity();
                }
            });
        }
        if (control_btn != null) {
            control_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    SBMainActivity_.this.startTerminalSettingActivity();
                }
            });
        }
        if (view_pet_control_btn != null) {
            view_pet_control_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    SBMainActivity_.this.startTerminalSettingActivity();
                }
            });
        }
        if (view_time_btn != null) {
            view_time_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    SBMainActivity_.this.startFamily();
                }
            });
        }
        if (view_pet_time_btn != null) {
            view_pet_time_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    SBMainActivity_.this.startFamily();
                }
            });
        }
        if (view_add_watch_btn != null) {
            view_add_watch_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    SBMainActivity_.this.addTerminal();
                }
            });
        }
        if (heart_rate_btn_iv != null) {
            heart_rate_btn_iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    SBMainActivity_.this.showHeartRate();
                }
            });
        }
        if (view_map_notice_iv != null) {
            view_map_notice_iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    SBMainActivity_.this.goMap();
                }
            });
        }
        // Runs last so that setupViews sees every field bound above.
        setupViews();
    }

    @Override
    public void updateStepCount(final int step, final String terminalid) {
        // Hands the superclass call to the UI thread executor with an empty id and no delay, so
        // step updates from any thread reach the views on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SBMainActivity_.super.updateStepCount(step, terminalid);
            }
        }, 0L);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * Set only by the fragment constructor; it decides where startForResult sends the result.
         */
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, SBMainActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, so the fragment has to be attached
            // when the builder is made.
            super(fragment.getActivity(), SBMainActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment receives the result itself, and an Activity context starts with the
            // stored launch options. Any other context starts a plain activity, dropping
            // requestCode, so no result comes back.
            if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Returned so the caller can chain follow-up actions on the same context.
            return new PostActivityStarter(context);
        }
    }
}
