/*
 * Starts and sets up the fence editor. onCreate makes this activity's notifier current while init_
 * registers the activity, fetches the LocationManager and copies the intent extras into fields,
 * then restores the previous notifier after super.onCreate. setContentView fires onViewChanged,
 * which finds the fence views, wires the title buttons and the map-type button, and runs
 * setupViews. initView is moved onto the main-thread queue, and setIntent reads the extras again.
 * IntentBuilder_ writes the same four keys that injectExtras_ reads.
 */
package com.selravan.kids.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.selravan.kids.R;
import com.selravan.kids.network.socket.response.FencingListResult;
import com.selravan.kids.view.fencing.FencingPanelView;
import com.selravan.kids.view.fencing.FencingTypeView;
import com.selravan.kids.view.fencing.FencingView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fence editor: reads the "fencing", "terminalid", "userterminalid" and "finishIntent" extras and
 * the location service, binds the views and wires the title and map-type clicks.
 */
public final class FencingEditActivity_ extends FencingEditActivity implements HasViews, OnViewChangedListener {

    /**
     * These keys are shared by IntentBuilder_'s setters and injectExtras_, so a key changed here
     * changes for both.
     */
    public static final String FENCING_EXTRA = "fencing";
    public static final String TERMINALID_EXTRA = "terminalid";
    public static final String USERTERMINALID_EXTRA = "userterminalid";
    public static final String FINISH_INTENT_EXTRA = "finishIntent";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras and the system service are set before super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration happens while this activity's notifier is current, so later layout changes
        // reach onViewChanged.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged, which ends in setupViews; the view fields are null until this call.
        setContentView(R.layout.activity_fencing_edit);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong T surfaces as a ClassCastException at the caller.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        locationManager = ((LocationManager) getSystemService(Context.LOCATION_SERVICE));
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Any setContentView variant looks up the views again and runs setupViews again.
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

    public static FencingEditActivity_.IntentBuilder_ intent(Context context) {
        return new FencingEditActivity_.IntentBuilder_(context);
    }

    public static FencingEditActivity_.IntentBuilder_ intent(Fragment fragmentSupport) {
        return new FencingEditActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views missing from the layout leave these fields null.
        fencingView = (FencingView) hasViews.internalFindViewById(R.id.fencing);
        fencing_panel_view = (FencingPanelView) hasViews.internalFindViewById(R.id.fencing_panel_view);
        fencingTypeView = (FencingTypeView) hasViews.internalFindViewById(R.id.fencing_type);
        rootView = hasViews.internalFindViewById(R.id.root);
        View view_title_bar_right_iv = hasViews.internalFindViewById(R.id.title_bar_right_iv);
        View view_title_bar_left_iv = hasViews.internalFindViewById(R.id.title_bar_left_iv);
        View view_change_map_type_btn = hasViews.internalFindViewById(R.id.change_map_type_btn);
        // Click listeners are attached only to views that exist in the layout.
        if (view_title_bar_right_iv != null) {
            view_title_bar_right_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickRightBtn();
                }
            });
        }
        if (view_title_bar_left_iv != null) {
            view_title_bar_left_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickLeftBtn();
                }
            });
        }
        if (view_change_map_type_btn != null) {
            view_change_map_type_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeMapType();
                }
            });
        }
        // setupViews runs last, so every field above has already been looked up.
        setupViews();
    }

    @Override
    void initView() {
        // The parent's initView is posted to the main thread with no delay, so it runs after the
        // current call returns, even when called from the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FencingEditActivity_.super.initView();
            }
        }, 0L);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras at all, every field keeps its value.
        if (extras_ != null) {
            // A missing key keeps the field's previous value.
            if (extras_.containsKey(FENCING_EXTRA)) {
                // The extra must be a FencingListResult.Data, or this cast throws
                // ClassCastException.
                fencing = ((FencingListResult.Data) extras_.getParcelable(FENCING_EXTRA));
            }
            if (extras_.containsKey(TERMINALID_EXTRA)) {
                terminalid = extras_.getString(TERMINALID_EXTRA);
            }
            if (extras_.containsKey(USERTERMINALID_EXTRA)) {
                userterminalid = extras_.getString(USERTERMINALID_EXTRA);
            }
            if (extras_.containsKey(FINISH_INTENT_EXTRA)) {
                finishIntent = extras_.getString(FINISH_INTENT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Every setIntent call reads the extras again, so the fields follow the latest intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<FencingEditActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FencingEditActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the context, and startForResult sends the
            // result to the fragment instead.
            super(fragment.getActivity(), FencingEditActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment gets the result itself; an Activity context gets it with lastOptions; any
            // other context just starts the screen and requestCode is not used.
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
            return new PostActivityStarter(context);
        }

        /**
         * Each setter returns the builder for chaining and stores its value under the key that
         * injectExtras_ reads back.
         */
        public FencingEditActivity_.IntentBuilder_ fencing(FencingListResult.Data fencing) {
            return super.extra(FENCING_EXTRA, fencing);
        }

        public FencingEditActivity_.IntentBuilder_ terminalid(String terminalid) {
            return super.extra(TERMINALID_EXTRA, terminalid);
        }

        public FencingEditActivity_.IntentBuilder_ userterminalid(String userterminalid) {
            return super.extra(USERTERMINALID_EXTRA, userterminalid);
        }

        public FencingEditActivity_.IntentBuilder_ finishIntent(String finishIntent) {
            return super.extra(FINISH_INTENT_EXTRA, finishIntent);
        }
    }
}
