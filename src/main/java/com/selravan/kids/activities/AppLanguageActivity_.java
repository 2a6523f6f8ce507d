/*
 * Subclass of AppLanguageActivity that fills its annotated fields. onCreate installs this
 * instance's view notifier, registers the activity and copies the "from" extra. Each
 * setContentView then calls onViewChanged, which looks up the title and list views, attaches the
 * back handlers and runs setupView. IntentBuilder_ starts this class from a Context or a support
 * Fragment and can carry the "from" extra.
 */
package com.selravan.kids.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selravan.kids.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppLanguageActivity_ extends AppLanguageActivity implements HasViews, OnViewChangedListener {

    public static final String M_START_FROMWHERE_EXTRA = "from";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is swapped in around init_ and the superclass onCreate, so the
        // registration in init_ lands on it; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires notifyViewChanged, so onViewChanged and setupView run once
        // the layout is in place.
        setContentView(R.layout.activity_language_new);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up through internalFindViewById; the click handlers below are attached
        // only when their view is in the layout.
        title_bar_title_tv = ((TextView) hasViews.internalFindViewById(R.id.title_bar_title_tv));
        listView = ((ListView) hasViews.internalFindViewById(R.id.listview));
        View view_title_back_iv = hasViews.internalFindViewById(R.id.title_back_iv);
        if (view_title_back_iv != null) {
            view_title_back_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goback();
                }
            });
        }
        if (title_bar_title_tv != null) {
            title_bar_title_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goback();
                }
            });
        }
        // Runs last, after the fields it reads have been assigned.
        setupView();
    }

    /**
     * The field is set only when the key is present, so without it mStartFromwhere stays null and
     * saving goes to the main screen.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(M_START_FROMWHERE_EXTRA)) {
                mStartFromwhere = extras_.getString(M_START_FROMWHERE_EXTRA);
            }
        }
    }

    /**
     * A new intent set on the activity re-reads the "from" extra.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AppLanguageActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AppLanguageActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts through the fragment when built from one. An Activity context starts for a result
         * with any options, while any other context just starts the activity and gets no result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the value under the "from" key that injectExtras_ reads.
         */
        public IntentBuilder_ mStartFromwhere(String mStartFromwhere) {
            return super.extra(M_START_FROMWHERE_EXTRA, mStartFromwhere);
        }
    }
}
