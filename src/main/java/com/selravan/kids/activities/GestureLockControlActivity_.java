/*
 * Subclass that binds the four view fields of GestureLockControlActivity once the layout is set,
 * sends back taps to back and switch changes to switchLock, and then calls setupViews. The
 * checked-change listener is attached before setupViews, so any change that setupViews makes to
 * the switch also reaches switchLock. IntentBuilder_ builds the intent that starts this class,
 * with no extras.
 */
package com.selravan.kids.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.view.GestureLockPad;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the title, back button, lock switch, hint and pad of GestureLockControlActivity, then runs
 * setupViews.
 */
public final class GestureLockControlActivity_ extends GestureLockControlActivity
    implements HasViews, OnViewChangedListener {

  /**
   * Receives the listener registered in init_ and fires it after each setContentView.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This notifier is current only while init_ and super.onCreate run; then the previous one is
    // restored.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Goes through the override below, so binding and setupViews happen inside this call.
    setContentView(R.layout.activity_gesture_lock_control);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: a view of the wrong type fails with ClassCastException at the caller's cast.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    // Each variant notifies after the content is set, so a second call rebinds the fields and runs
    // setupViews again.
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

  public static GestureLockControlActivity_.IntentBuilder_ intent(Context context) {
    return new GestureLockControlActivity_.IntentBuilder_(context);
  }

  public static GestureLockControlActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
    return new GestureLockControlActivity_.IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    title_bar_title_tv = ((TextView) hasViews.internalFindViewById(R.id.title_bar_title_tv));
    gesture_lock_switch = ((CompoundButton) hasViews.internalFindViewById(R.id.gesture_lock_switch));
    gesture_lock_hint_tv = ((TextView) hasViews.internalFindViewById(R.id.gesture_lock_hint_tv));
    gesture_lock_pad = ((GestureLockPad) hasViews.internalFindViewById(R.id.gesture_lock_pad));
    View view = hasViews.internalFindViewById(R.id.title_bar_left_iv);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          GestureLockControlActivity_.this.back();
        }

      }
      );
    }
    // Set only when the switch exists; setChecked calls this listener only when the checked state
    // actually changes.
    if (gesture_lock_switch != null) {
      gesture_lock_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          GestureLockControlActivity_.this.switchLock(isChecked);
        }

      }
      );
    }
    // Runs last, once all four fields are bound and both listeners are attached.
    setupViews();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<GestureLockControlActivity_.IntentBuilder_> {

    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, GestureLockControlActivity_.class);
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      // Uses the fragment's activity as the context, so the fragment must be attached.
      super(fragment.getActivity(), GestureLockControlActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Fragment starts send the result to the fragment, activity contexts use ActivityCompat with
      // the builder's options, and any other context starts without a result, ignoring
      // requestCode.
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
