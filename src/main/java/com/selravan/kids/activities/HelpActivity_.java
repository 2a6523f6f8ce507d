/*
 * Extends HelpActivity to look up the web view once a layout is set, and offers a builder for
 * launching this screen. onCreate registers the activity as a view-change listener on this
 * instance's notifier. setContentView with the help layout then fires notifyViewChanged, which
 * calls onViewChanged to find the web view and run setupViews.
 */
package com.selravan.kids.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.selravan.kids.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HelpActivity_ extends HelpActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HelpActivity_()
    {
    }

    public void onCreate(Bundle bundle)
    {
        // replaceNotifier installs this instance's notifier and returns the previous one, so the
        // registration in init_ lands on this notifier; restoring the previous one afterwards
        // keeps other screens' registrations apart.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
        // This has to come after the registration above, or the notify inside setContentView would
        // reach no listener and the web view would stay unset.
        setContentView(R.layout.activity_help);
    }

    public <T extends View> T internalFindViewById(int i)
    {
        return findViewById(i);
    }

    private void init_(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void setContentView(int i)
    {
        super.setContentView(i);
        // Each overload notifies only after the content is in place, so the lookup in
        // onViewChanged searches the new layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, android.view.ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context)
    {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment)
    {
        return new IntentBuilder_(fragment);
    }

    public void onViewChanged(HasViews hasviews)
    {
        // The field is assigned before setupViews, so setupViews can rely on it.
        webview = (WebView)hasviews.internalFindViewById(R.id.webview);
        setupViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public org.androidannotations.api.builder.PostActivityStarter startForResult(int i)
        {
            // A builder made from a fragment starts through that fragment so the result comes back
            // to it; a context that is not an Activity cannot receive results, so it starts
            // plainly and the request code is dropped.
            if(fragmentSupport_ != null)
                fragmentSupport_.startActivityForResult(intent, i);
            else
            if(context instanceof Activity)
                ActivityCompat.startActivityForResult((Activity)context, intent, i, lastOptions);
            else
                context.startActivity(intent);
            return new org.androidannotations.api.builder.PostActivityStarter(context);
        }

        public IntentBuilder_(Context context)
        {
            super(context, com.selravan.kids.activities.HelpActivity_.class);
        }

        public IntentBuilder_(Fragment fragment)
        {
            // The intent is built on the fragment's host activity, while the fragment is kept for
            // startForResult.
            super(fragment.getActivity(), com.selravan.kids.activities.HelpActivity_.class);
            fragmentSupport_ = fragment;
        }
    }

}
