/*
 * Attaches the views, click actions and intent extras that the HeartRateActivity code expects, and
 * offers a builder that starts the screen. onCreate installs this activity's notifier, registers
 * it as a listener and reads the terminal extra, all before super.onCreate runs; it then sets the
 * layout. Setting the layout fires onViewChanged, which binds fields, wires four click targets and
 * finally calls setupViews. So terminal is already set when setupViews runs, and any later
 * setContentView call binds the views and runs setupViews again.
 */
package com.selravan.kids.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.chatline.MyLineChartView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HeartRateActivity_
  extends HeartRateActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Holds the same key that injectExtras_ reads and IntentBuilder_.terminal writes; the code below
   * spells the literal out instead of using this constant.
   */
  public static final String TERMINAL_EXTRA = "terminal";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  
  public void onCreate(Bundle savedInstanceState)
  {
    // The previous notifier is restored right after super.onCreate, so only the registration made
    // inside init_ lands on this activity's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after the notifier swap, yet notifications still reach onViewChanged
    // because they go through the instance field.
    setContentView(R.layout.activity_heart_rate);
  }
  
  @Override
  public <T extends View> T internalFindViewById(int viewId)
  {
    // Unchecked cast: a caller that casts to the wrong view type gets a ClassCastException at its
    // own cast, not here.
    return (T) findViewById(viewId);
  }
  
  private void init_(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }
  
  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    // Every setContentView variant notifies, so the view fields are rebound after any content
    // change.
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  @Override
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  public static HeartRateActivity_.IntentBuilder_ intent(Context context)
  {
    return new IntentBuilder_(context);
  }
  
  public static HeartRateActivity_.IntentBuilder_ intent(Fragment fragment)
  {
    return new IntentBuilder_(fragment);
  }
  
  public void onViewChanged(HasViews hasViews)
  {
    // A missing id leaves its field null; the clickable views below are checked for null, so a
    // layout without one simply gets no listener for it.
    this.chart = ((MyLineChartView)hasViews.internalFindViewById(R.id.chart));
    this.recyclerView = ((RecyclerView)hasViews.internalFindViewById(R.id.recyclerView));
    this.locus_date_rl = ((RelativeLayout)hasViews.internalFindViewById(R.id.locus_date_rl));
    this.locus_today_btn = ((TextView)hasViews.internalFindViewById(R.id.locus_today_btn));
    this.rate_title_setting = ((ImageView)hasViews.internalFindViewById(R.id.rate_title_setting));
    View heartRateButton = hasViews.internalFindViewById(R.id.heart_rate_btn_iv);
    View backButton = hasViews.internalFindViewById(R.id.title_back_iv);
    if (heartRateButton != null) {
      heartRateButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          HeartRateActivity_.this.remoteQueryHeartRate();
        }
      });
    }
    if (backButton != null) {
      backButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          HeartRateActivity_.this.goFinish();
        }
      });
    }
    
    if (rate_title_setting != null) {
      rate_title_setting.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          HeartRateActivity_.this.goSettings();
        }
      });
    }
    if (locus_today_btn != null) {
      locus_today_btn.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          HeartRateActivity_.this.queryHeartRate();
        }
      });
    }
    // Runs last, after all fields are bound and all listeners are set, so setupViews can use any
    // bound view.
    setupViews();
  }
  
  private void injectExtras_()
  {
    Intent activity_intent = this.getIntent();
    Bundle extra = activity_intent.getExtras();
    if (extra != null) {
      if (extra.containsKey("terminal")){
      // Set only when the key is present; a missing extra leaves terminal unchanged.
      this.terminal = ((TerminallistResult.Terminal) extra.getParcelable("terminal"));
      }
    }
  }
  
  public void setIntent(Intent newIntent)
  {
    super.setIntent(newIntent);
    // Re-reading the extras keeps terminal in step with the new intent; the views are not rebound
    // and setupViews is not re-run.
    injectExtras_();
  }
  
  public static class IntentBuilder_
    extends ActivityIntentBuilder<IntentBuilder_>
  {
    private Fragment fragmentSupport_;
    
    public IntentBuilder_(Context context)
    {
      super(context, HeartRateActivity_.class);
    }
    
    public IntentBuilder_(Fragment fragment)
    {
      // The fragment's host activity becomes the context, so the fragment must be attached when
      // the builder is created.
      super(fragment.getActivity(), HeartRateActivity_.class);
      this.fragmentSupport_ = fragment;
    }
    
    public PostActivityStarter startForResult(int requestCode)
    {
      // The fragment is tried first so that the result reaches that fragment. An Activity context
      // launches for a result with any options that were set. Any other context only starts the
      // screen, and requestCode is dropped.
      if (this.fragmentSupport_ != null) {
        this.fragmentSupport_.startActivityForResult(this.intent, requestCode);
      } else if ((this.context instanceof Activity)) {
        ActivityCompat.startActivityForResult((Activity)this.context, this.intent, requestCode, this.lastOptions);
      } else {
        this.context.startActivity(this.intent);
      }
      return new PostActivityStarter(this.context);
    }
    
    public HeartRateActivity_.IntentBuilder_ terminal(TerminallistResult.Terminal terminal)
    {
      // Stored under the key that injectExtras_ reads back.
      return super.extra("terminal", terminal);
    }
  }
}
