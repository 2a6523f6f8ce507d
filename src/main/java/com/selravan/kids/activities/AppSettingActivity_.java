/*
 * Generated AndroidAnnotations subclass of AppSettingActivity that is the class actually launched:
 * it sets the layout, wires views and click handlers, and then calls the parent's setupViews.
 * onCreate makes this instance's notifier current around super.onCreate so that the listener
 * registered in init_ attaches to it. Every setContentView override then fires onViewChanged,
 * which looks up each view by id, assigns the injected fields, attaches the @Click methods and
 * ends with setupViews. IntentBuilder_ builds the start intent from a Context or a support
 * Fragment.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.view.SimpleDraweeView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppSettingActivity_ extends AppSettingActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Belongs to this instance; it collects the listeners registered while it is the current
     * notifier and notifies them when the content view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Order matters: the notifier swap makes init_ register this activity on its own notifier, the
     * previous notifier is restored so other components are unaffected, and setContentView comes
     * last so onViewChanged runs with the views present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_app_setting);
    }

    /**
     * Lets the notifier find views through the activity; the cast is unchecked, so a view of the
     * wrong type fails with ClassCastException at the caller's cast.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every setContentView overload notifies, so setting any layout re-runs onViewChanged, and
     * with it setupViews and its profile request.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }


    /**
     * Fields are assigned before any listener and setupViews comes last, so setupViews sees the
     * injected views. Each listener is attached only when its view is found, so a layout without
     * one of these ids just loses that tap instead of crashing.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        username_tv = ((TextView) hasViews.internalFindViewById(R.id.username_tv));
        about_rl = hasViews.internalFindViewById(R.id.about_rl);
        user_nickname_tv = ((TextView) hasViews.internalFindViewById(R.id.user_nickname_tv));
        help_rl = ((RelativeLayout) hasViews.internalFindViewById(R.id.help_rl));
        help_divide_line = hasViews.internalFindViewById(R.id.help_divide_line);
        user_header_iv = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.user_header_iv));
        show_app_language_tv = ((TextView) hasViews.internalFindViewById(R.id.show_app_language_tv));
        exit_account = ((Button) hasViews.internalFindViewById(R.id.exit_account));
        // These four rows have click handlers but no field, so they are looked up only here.
        View view = hasViews.internalFindViewById(R.id.userinfo_rl);
        View view2 = hasViews.internalFindViewById(R.id.notification_rl);
        View view3 = hasViews.internalFindViewById(R.id.graphics_lock_rl);
        View view4 = hasViews.internalFindViewById(R.id.set_app_language_rl);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppSettingActivity_.this.userInfo();
                }
            });
        }
        if (view2 != null) {
            view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppSettingActivity_.this.notifycationSetting();
                }
            });
        }
        if (view3 != null) {
            view3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppSettingActivity_.this.setGestureLock();
                }
            });
        }
        // The about, exit and help rows reuse their injected fields rather than separate lookups.
        if (about_rl != null) {
            about_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppSettingActivity_.this.about();
                }
            });
        }
        if (exit_account != null) {
            exit_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppSettingActivity_.this.exit();
                }
            });
        }
        if (help_rl != null) {
            help_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppSettingActivity_.this.help();
                }
            });
        }
        if (view4 != null) {
            view4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppSettingActivity_.this.setLanguage();
                }
            });
        }
        setupViews();
    }

    /**
     * Builds the intent that starts AppSettingActivity_; a Fragment source is kept so results can
     * return to it.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AppSettingActivity_.class);
        }

        /**
         * Uses the fragment's activity as the context and keeps the fragment for startForResult.
         */
        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AppSettingActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A stored fragment starts the activity itself so the result goes back to it; an Activity
         * context starts it for a result with lastOptions; any other context starts it plainly and
         * the request code is dropped, since there is no activity to receive a result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
