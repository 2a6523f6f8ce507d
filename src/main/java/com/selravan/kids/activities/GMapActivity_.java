/*
 * Subclass of GMapActivity that binds its map, track and playback controls once the layout is set,
 * routes each tap to a method of the parent, and calls setupViews last. Four view methods that the
 * presenter calls are overridden to post the parent's version to the main thread, so those
 * versions always run there, whatever thread called them. Unlike the other screens' subclasses, it
 * injects no extras, and its IntentBuilder_ has no setter for one.
 */
package com.selravan.kids.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.network.socket.response.LocationResult;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Map screen of one watch: binds the views, wires the clicks to the parent's methods and runs the
 * presenter's view calls on the main thread. The watch comes as the "terminal" extra read by the
 * parent.
 */
public final class GMapActivity_ extends GMapActivity implements HasViews, OnViewChangedListener {

    /**
     * Receives the listener registered in init_ and fires it from each setContentView variant.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Made current only around init_ and super.onCreate, so the registration goes to this
        // instance's notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Binding and setupViews run from the setContentView override below.
        setContentView(R.layout.activity_gmap);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type comes from the receiving field or the caller's cast, and a
        // mismatch throws ClassCastException there.
        return (T) findViewById(id);
    }

    /**
     * Only the listener is registered here; nothing is read from the intent.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every variant notifies after the content is set, so each call rebinds all fields and
        // runs setupViews again.
        super.setContentView(layoutResID);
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

    public static GMapActivity_.IntentBuilder_ intent(Context context) {
        return new GMapActivity_.IntentBuilder_(context);
    }

    /**
     * Takes the support Fragment, so a result from startForResult comes back to that fragment.
     */
    public static GMapActivity_.IntentBuilder_ intent(Fragment fragmentSupport) {
        return new GMapActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        location_btn = (Button) hasViews.internalFindViewById(R.id.location_btn);
        locus_btn = (Button) hasViews.internalFindViewById(R.id.locus_btn);
        // Fields assigned without a cast take their type from the generic return, which is checked
        // where the value lands.
        map_uisettings_btn = hasViews.internalFindViewById(R.id.map_uisettings_btn);
        phone_location_btn = (RadioButton) hasViews.internalFindViewById(R.id.phone_location_btn);
        locus_date_rl = hasViews.internalFindViewById(R.id.locus_date_rl);
        locus_today_btn = (TextView) hasViews.internalFindViewById(R.id.locus_today_btn);
        locus_next_btn = hasViews.internalFindViewById(R.id.locus_next_btn);
        locus_play_control_ll = hasViews.internalFindViewById(R.id.locus_play_control_ll);
        locus_play_contol_seekbar = (SeekBar) hasViews.internalFindViewById(R.id.locus_play_contol_seekbar);
        locus_play_contol_play_iv = (ImageView) hasViews.internalFindViewById(R.id.locus_play_contol_play_iv);
        // Click-only views stay locals.
        View view_locus_previous_btn = hasViews.internalFindViewById(R.id.locus_previous_btn);
        View view_title_finish_btn = hasViews.internalFindViewById(R.id.title_finish_btn);
        View view_locus_play_contol_pre_btn = hasViews.internalFindViewById(R.id.locus_play_contol_pre_btn);
        View view_locus_play_contol_next_btn = hasViews.internalFindViewById(R.id.locus_play_contol_next_btn);
        // Each listener is set only when its view exists in the layout; a missing view leaves its
        // tap without effect.
        if (location_btn != null) {
            location_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    location();
                }
            });
        }
        if (locus_btn != null) {
            locus_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    locus();
                }
            });
        }
        // The date label doubles as the button that opens the calendar.
        if (locus_today_btn != null) {
            locus_today_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCalendarView();
                }
            });
        }
        // Previous and next day taps go to previousDay and nextDay; only the next button is also
        // kept as a field.
        if (view_locus_previous_btn != null) {
            view_locus_previous_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previousDay();
                }
            });
        }
        if (locus_next_btn != null) {
            locus_next_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nextDay();
                }
            });
        }
        if (map_uisettings_btn != null) {
            map_uisettings_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeMapType();
                }
            });
        }
        // This is a click listener, not a checked-change one, so showPhoneLocation runs on every
        // tap, including taps on an already checked button.
        if (phone_location_btn != null) {
            phone_location_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPhoneLocation();
                }
            });
        }
        if (view_title_finish_btn != null) {
            view_title_finish_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishActivity();
                }
            });
        }
        // The two stepping controls and the play image drive track playback through playPre,
        // playNext and play.
        if (view_locus_play_contol_pre_btn != null) {
            view_locus_play_contol_pre_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playPre();
                }
            });
        }
        if (view_locus_play_contol_next_btn != null) {
            view_locus_play_contol_next_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playNext();
                }
            });
        }
        if (locus_play_contol_play_iv != null) {
            locus_play_contol_play_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    play();
                }
            });
        }
        // setupViews runs last, so every field above has already been looked up.
        setupViews();
    }

    @Override
    public void setLocationEnable(final boolean enable) {
        // Posts the call to the main thread with no delay; enable is final so the Runnable can
        // capture it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // GMapActivity_.super reaches the parent's implementation; calling
                // setLocationEnable here would post this override again without end.
                GMapActivity_.super.setLocationEnable(enable);
            }
        }, 0L);
    }

    @Override
    public void showLocation(final LocationResult.Data data) {
        // Called from the presenter's timer, io and socket threads.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The same data reference reaches the parent; nothing is copied on the way to the
                // main thread.
                GMapActivity_.super.showLocation(data);
            }
        }, 0L);
    }

    @Override
    public void showToast(final int resId) {
        // Toasts asked for from background threads also go through the main thread; resId is
        // captured as given.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GMapActivity_.super.showToast(resId);
            }
        }, 0L);
    }

    @Override
    public void updateLastLocation(final String datetime, final boolean close) {
        // Both values are captured and passed unchanged to the parent's updateLastLocation on the
        // main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GMapActivity_.super.updateLastLocation(datetime, close);
            }
        }, 0L);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<GMapActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GMapActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context is the fragment's activity, so the fragment must be attached when the
            // builder is made.
            super(fragment.getActivity(), GMapActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment start returns the result to that fragment; an activity context uses
            // ActivityCompat with any options set on the builder; any other context cannot take a
            // result, so the screen starts plainly and requestCode is dropped.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Returned for follow-up calls on the same context after the start.
            return new PostActivityStarter(context);
        }
    }
}
