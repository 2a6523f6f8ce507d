/*
 * Stands in for RPedometerActivity when the steps screen is started. In onCreate it registers with
 * its own view notifier, so each setContentView binds the steps text, wires the back button and
 * runs setupViews. It overrides updateStepCount to move every update onto the main thread. The
 * static intent methods return a builder that starts it from a Context or a support Fragment.
 */
package com.selravan.kids.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selravan.kids.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Steps screen that binds its views and wires the back button every time content is set.
 */
public final class RPedometerActivity_ extends RPedometerActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_'s static registration go to this activity's notifier. The previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Content is set after super.onCreate, so setupViews, and with it the presenter, exists
        // before onStart calls it.
        setContentView(R.layout.activity_pedometer);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a view of the wrong type fails at the typed assignment in
        // onViewChanged.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each overload notifies after setting content, so setting content again rebinds the views and
     * runs setupViews again, creating and attaching a new presenter.
     */
    @Override
    public void setContentView(int layoutResID) {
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

    public static RPedometerActivity_.IntentBuilder_ intent(Context context) {
        return new RPedometerActivity_.IntentBuilder_(context);
    }

    public static RPedometerActivity_.IntentBuilder_ intent(Fragment fragmentSupport) {
        return new RPedometerActivity_.IntentBuilder_(fragmentSupport);
    }

    /**
     * A missing steps id leaves the field null, and setupViews then throws when it writes the
     * stored count.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        pedometer_steps_tv = (TextView) hasViews.internalFindViewById(R.id.pedometer_steps_tv);
        View view_title_bar_left_iv = hasViews.internalFindViewById(R.id.title_bar_left_iv);
        // The click handler is wired only when the layout has a back view.
        if (view_title_bar_left_iv != null) {
            view_title_bar_left_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    back();
                }
            });
        }
        // Runs after binding, since setupViews writes into pedometer_steps_tv.
        setupViews();
    }

    @Override
    public void updateStepCount(final int count, final String terminalid) {
        // The presenter may call from another thread, so the update is posted to the main thread
        // with no delay. The empty id groups the task with no named task.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Calling super directly goes to the parent's body, so the update does not loop
                // back into this override.
                RPedometerActivity_.super.updateStepCount(count, terminalid);
            }
        }, 0L);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<RPedometerActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RPedometerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RPedometerActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A fragment receives the result itself. A non-Activity context cannot receive one, so it
         * gets a plain start without requestCode.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
    }
}
