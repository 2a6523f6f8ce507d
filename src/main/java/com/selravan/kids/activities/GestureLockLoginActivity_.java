/*
 * Stands in for GestureLockLoginActivity when the lock screen is started. During onCreate it
 * registers itself with its own view notifier, so every later setContentView finds the title and
 * pad by id and runs setupViews. The static intent methods return a builder that starts it from a
 * Context or a support Fragment.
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
import com.selravan.kids.view.GestureLockPad;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the title and pad of GestureLockLoginActivity, then runs setupViews.
 */
public final class GestureLockLoginActivity_ extends GestureLockLoginActivity
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in around init_ and super.onCreate so that the static registration
    // in init_ goes to this activity's own notifier. The previous one is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Content is set after super.onCreate, through the override below, so the views are bound and
    // setupViews runs only once the base activity's onCreate has finished.
    setContentView(R.layout.activity_gesture_lock_login);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked. An id whose view has another type fails only at the typed assignment
    // in onViewChanged.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  /**
   * Each overload notifies after setting content, so setting content again rebinds the fields and
   * runs setupViews again, which sets a fresh pattern listener on the pad.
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

  public static GestureLockLoginActivity_.IntentBuilder_ intent(Context context) {
    return new GestureLockLoginActivity_.IntentBuilder_(context);
  }

  public static GestureLockLoginActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
    return new GestureLockLoginActivity_.IntentBuilder_(fragment);
  }

  /**
   * A layout without one of these ids leaves that field null, and setupViews then throws a
   * NullPointerException on it.
   */
  @Override
  public void onViewChanged(HasViews hasViews) {
    title_bar_title_tv = ((TextView) hasViews.internalFindViewById(R.id.title_bar_title_tv));
    gesture_lock_pad = ((GestureLockPad) hasViews.internalFindViewById(R.id.gesture_lock_pad));
    setupViews();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<GestureLockLoginActivity_.IntentBuilder_> {

    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, GestureLockLoginActivity_.class);
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), GestureLockLoginActivity_.class);
      fragmentSupport_ = fragment;
    }

    /**
     * A fragment gets the result itself. A non-Activity context cannot receive results, so it
     * falls back to a plain start and ignores requestCode.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (fragmentSupport_!= null) {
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

  }

}
