/*
 * Binds a country-picker screen's layout to its base class: onCreate registers this activity as a
 * view listener, runs the base onCreate, then inflates activity_choose_country_new, and each
 * setContentView overload fires onViewChanged. onViewChanged binds the title text view, makes the
 * left title-bar icon close the screen through finishActivity, and only then calls setupView, so
 * setupView can rely on the bound field. The nested IntentBuilder_ starts this screen from a
 * Context or a support Fragment and decides where the result is delivered.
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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RChooseCountryActivity_ extends RChooseCountryActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's own notifier makes the registration in init_ land on
        // onViewChangedNotifier_; the previous notifier is restored after super.onCreate so other
        // registrations are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflated only after super.onCreate, so the base onCreate runs before any view is bound;
        // this call is what triggers onViewChanged.
        setContentView(R.layout.activity_choose_country_new);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's expected type; yields null when the id is absent from the
        // current layout, which is why the click listener is attached only to a non-null view.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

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

    public static RChooseCountryActivity_.IntentBuilder_ intent(Context context) {
        return new RChooseCountryActivity_.IntentBuilder_(context);
    }

    public static RChooseCountryActivity_.IntentBuilder_ intent(Fragment fragmentSupport) {
        return new RChooseCountryActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title_bar_title_tv = hasViews.internalFindViewById(R.id.title_bar_title_tv);
        View view_title_bar_left_iv = hasViews.internalFindViewById(R.id.title_bar_left_iv);
        if (view_title_bar_left_iv != null) {
            view_title_bar_left_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishActivity();
                }
            });
        }
        setupView();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<RChooseCountryActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RChooseCountryActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RChooseCountryActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment-built request reports its result to that fragment; otherwise an Activity
            // context receives it with lastOptions, and any other context can only start the
            // screen plainly, so requestCode is dropped and no result comes back.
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
