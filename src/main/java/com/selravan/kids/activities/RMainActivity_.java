/*
 * Binds the main screen's layout to its base class and routes every tap to a base-class action.
 * onCreate registers this activity with its own notifier, runs the base onCreate, then inflates
 * activity_main; each setContentView overload fires onViewChanged, which fills the view fields,
 * attaches the click handlers and finally calls setupViews. Paired regular and pet-mode buttons
 * share the same actions, so both layouts behave alike. updateStepCount hands the base
 * implementation to the main thread, and IntentBuilder_ starts this screen from a Context or a
 * support Fragment.
 */
package com.selravan.kids.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.mvp.reai.TerminalListView;
import com.selravan.kids.view.CurrentInfoView;
import com.selravan.kids.view.FreshView;
import com.selravan.kids.view.SimpleDraweeView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RMainActivity_ extends RMainActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's own notifier makes the registration in init_ land on
        // onViewChangedNotifier_; the previous notifier is put back after super.onCreate so
        // registrations made elsewhere are not disturbed.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflated only after super.onCreate, so the base onCreate runs before any field is bound;
        // this call triggers onViewChanged.
        setContentView(R.layout.activity_main);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever type the caller assigns to; returns null when the id is not
        // in the current layout.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the base call so listeners see the new hierarchy; calling
        // setContentView again rebinds every field, reattaches all handlers and reruns setupViews.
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

    public static RMainActivity_.IntentBuilder_ intent(Context context) {
        return new RMainActivity_.IntentBuilder_(context);
    }

    public static RMainActivity_.IntentBuilder_ intent(Fragment fragmentSupport) {
        return new RMainActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields owned by the base class are assigned here; any id missing from the inflated
        // layout leaves its field null.
        pedometer_tv = hasViews.internalFindViewById(R.id.pedometer_tv);
        chat_red_point = hasViews.internalFindViewById(R.id.chat_red_point);
        terminal_name_tv = hasViews.internalFindViewById(R.id.terminal_name_tv);
        header_iv = hasViews.internalFindViewById(R.id.header_iv);
        terminal_list = hasViews.internalFindViewById(R.id.terminal_list);
        old_child_mode_ll = hasViews.internalFindViewById(R.id.old_child_mode_ll);
        pet_mode_ll = hasViews.internalFindViewById(R.id.pet_mode_ll);
        rootView = hasViews.internalFindViewById(R.id.root);
        app_setting_btn = hasViews.internalFindViewById(R.id.app_setting_btn);
        all_terminals_btn = hasViews.internalFindViewById(R.id.all_terminals_btn);
        dial_btn = hasViews.internalFindViewById(R.id.dial_btn);
        pet_dial_btn = hasViews.internalFindViewById(R.id.pet_dial_btn);
        dial_tv = hasViews.internalFindViewById(R.id.dial_tv);
        chat_btn = hasViews.internalFindViewById(R.id.chat_btn);
        chat_tv = hasViews.internalFindViewById(R.id.chat_tv);
        control_btn = hasViews.internalFindViewById(R.id.control_btn);
        control_tv = hasViews.internalFindViewById(R.id.control_tv);
        current_info_view = hasViews.internalFindViewById(R.id.current_info_view);
        main_bottom_iv = hasViews.internalFindViewById(R.id.main_bottom_iv);
        main_circle_iv = hasViews.internalFindViewById(R.id.main_circle_iv);
        heart_rate_btn_iv = hasViews.internalFindViewById(R.id.heart_rate_btn_iv);
        pedometer_ll = hasViews.internalFindViewById(R.id.pedometer_ll);
        // These five views get handlers but no field, so the base class cannot reach them
        // directly.
        View view_pet_chat_btn = hasViews.internalFindViewById(R.id.pet_chat_btn);
        View view_pet_control_btn = hasViews.internalFindViewById(R.id.pet_control_btn);
        View view_time_btn = hasViews.internalFindViewById(R.id.time_btn);
        View view_pet_time_btn = hasViews.internalFindViewById(R.id.pet_time_btn);
        View view_add_watch_btn = hasViews.internalFindViewById(R.id.add_watch_btn);
        // Null checks let a layout omit any of these views and still bind the rest.
        if (header_iv != null) {
            header_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startTerminalInfoActivity();
                }
            });
            // Returning true consumes the long press, so the plain click that opens terminal info
            // does not also fire after deleteTerminal.
            header_iv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    deleteTerminal();
                    return true;
                }
            });
        }
        if (app_setting_btn != null) {
            app_setting_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startAppSettingActivity();
                }
            });
        }
        if (pedometer_ll != null) {
            pedometer_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startPedometerActivity();
                }
            });
        }
        if (dial_btn != null) {
            dial_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dial();
                }
            });
        }
        // The pet-mode dial button runs the same dial action as dial_btn; the pet chat, control
        // and time buttons below mirror their regular counterparts the same way.
        if (pet_dial_btn != null) {
            pet_dial_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dial();
                }
            });
        }
        if (chat_btn != null) {
            chat_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startChatActivity();
                }
            });
        }
        if (view_pet_chat_btn != null) {
            view_pet_chat_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startChatActivity();
                }
            });
        }
        if (control_btn != null) {
            control_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startTerminalSettingActivity();
                }
            });
        }
        if (view_pet_control_btn != null) {
            view_pet_control_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startTerminalSettingActivity();
                }
            });
        }
        if (all_terminals_btn != null) {
            all_terminals_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAllTerminals();
                }
            });
        }
        if (view_time_btn != null) {
            view_time_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startFamily();
                }
            });
        }
        if (view_pet_time_btn != null) {
            view_pet_time_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startFamily();
                }
            });
        }
        if (view_add_watch_btn != null) {
            view_add_watch_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addTerminal();
                }
            });
        }
        if (heart_rate_btn_iv != null) {
            heart_rate_btn_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showHeartRate();
                }
            });
        }
        // A tap on the root background, outside any clickable child, closes the terminal list.
        if (rootView != null) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideTerminallist();
                }
            });
        }
        // Runs last so setupViews sees every field above already bound and every handler attached.
        setupViews();
    }

    @Override
    public void updateStepCount(final int step, final String terminalid) {
        // Callers may be on a background thread; the base update runs through the main-thread
        // executor with zero delay, so this may return before the update happens, and step and
        // terminalid are final so the Runnable can capture them.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The qualified super call reaches RMainActivity's version rather than this
                // override, which would hand the work to the executor again and never finish.
                RMainActivity_.super.updateStepCount(step, terminalid);
            }
        }, 0L);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<RMainActivity_.IntentBuilder_> {

        /**
         * Set only by the fragment constructor; startForResult checks it to pick the fragment
         * route.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RMainActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the Context for the Intent, while the
            // fragment itself is kept so results return to it.
            super(fragment.getActivity(), RMainActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment-built request reports its result to that fragment; otherwise an Activity
            // context receives it with lastOptions, and any other context can only start the
            // screen plainly, so requestCode is dropped and no result is delivered.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }
    }
}
