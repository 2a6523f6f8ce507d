/*
 * Fills in what FillWatchInfoActivity only declares. onCreate reads the "imei" extra first, and
 * then setting the layout triggers onViewChanged. onViewChanged binds every view field, wires the
 * four tap targets to back, chooseCountry, chooseGender and submit, and only then calls
 * setupViews. The order matters because setupViews reads imei and the bound fields. IntentBuilder_
 * puts the code into the launching intent under the same key that injectExtras_ reads.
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
import android.widget.EditText;
import android.widget.TextView;

import com.selravan.kids.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the form of FillWatchInfoActivity and injects the watch's code (extra "imei"), then runs
 * setupViews.
 */
public final class FillWatchInfoActivity_ extends FillWatchInfoActivity
    implements HasViews, OnViewChangedListener {

  /**
   * Key shared by injectExtras_ and IntentBuilder_.imei, so the launching side and this side
   * agree.
   */
  public static final String IMEI_EXTRA = "imei";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This instance's notifier is made current so the registration in init_ lands on it; the
    // previous one is put back after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Extras are read before the layout is set, so imei is already filled when setupViews runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Goes through the override below, which fires onViewChanged, so binding, listeners and
    // setupViews all happen inside this call.
    setContentView(R.layout.activity_fill_watch_info);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: a view of another type than the caller expects fails with ClassCastException
    // at the caller's cast.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    // Each setContentView variant notifies after the content is in place, so a later call rebinds
    // the fields against the new views and runs setupViews again.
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

  public static FillWatchInfoActivity_.IntentBuilder_ intent(Context context) {
    return new FillWatchInfoActivity_.IntentBuilder_(context);
  }

  public static FillWatchInfoActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
    return new FillWatchInfoActivity_.IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    title_bar_title_tv = ((TextView) hasViews.internalFindViewById(R.id.title_bar_title_tv));
    fill_imei_tv = ((TextView) hasViews.internalFindViewById(R.id.fill_imei_tv));
    fill_name_et = ((EditText) hasViews.internalFindViewById(R.id.fill_name_et));
    fill_relation_et = ((EditText) hasViews.internalFindViewById(R.id.fill_relation_et));
    fill_country_code_tv = ((TextView) hasViews.internalFindViewById(R.id.fill_country_code_tv));
    fill_number_et = ((EditText) hasViews.internalFindViewById(R.id.fill_number_et));
    fill_gender_desc_tv = ((TextView) hasViews.internalFindViewById(R.id.fill_gender_desc_tv));
    fill_gender_tv = ((TextView) hasViews.internalFindViewById(R.id.fill_gender_tv));
    fill_height_et = ((EditText) hasViews.internalFindViewById(R.id.fill_height_et));
    fill_weight_et = ((EditText) hasViews.internalFindViewById(R.id.fill_weight_et));
    // The back, gender row and submit views are needed only for their listeners, so they stay
    // locals.
    View view = hasViews.internalFindViewById(R.id.title_bar_left_iv);
    View view2 = hasViews.internalFindViewById(R.id.fill_gender_rl);
    View view3 = hasViews.internalFindViewById(R.id.fill_submit_btn);
    // Each listener is set only when its view exists in the layout; a missing id leaves that tap
    // without effect instead of failing.
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          FillWatchInfoActivity_.this.back();
        }

      }
      );
    }
    // The country code label is both the shown code and the tap target for the picker.
    if (fill_country_code_tv != null) {
      fill_country_code_tv.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          FillWatchInfoActivity_.this.chooseCountry();
        }

      }
      );
    }
    if (view2 != null) {
      view2.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          FillWatchInfoActivity_.this.chooseGender();
        }

      }
      );
    }
    if (view3 != null) {
      view3.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          FillWatchInfoActivity_.this.submit();
        }

      }
      );
    }
    // Runs last, after every field is bound.
    setupViews();
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    // With no extras or no "imei" key, imei keeps its current value, which is null on a fresh
    // instance.
    if (extras_!= null) {
      if (extras_.containsKey(IMEI_EXTRA)) {
        this.imei = extras_.getString(IMEI_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // A new intent replaces the extras, and imei is read again from it.
    injectExtras_();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<FillWatchInfoActivity_.IntentBuilder_> {

    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, FillWatchInfoActivity_.class);
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      // The fragment's activity becomes the context, so the fragment must be attached when this
      // runs.
      super(fragment.getActivity(), FillWatchInfoActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A fragment start sends the result to that fragment; an activity context uses
      // ActivityCompat with any options set on the builder; any other context cannot receive a
      // result, so it starts plainly and requestCode is dropped.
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

    /**
     * Puts the code under IMEI_EXTRA and returns the builder for chaining.
     */
    public FillWatchInfoActivity_.IntentBuilder_ imei(String imei) {
      return super.extra(IMEI_EXTRA, imei);
    }

  }

}
