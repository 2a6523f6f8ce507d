/*
 * Supplies HeartRateSettingActivity with its bound views, click handlers and terminal extra, plus
 * a builder that starts it. onCreate puts this activity's notifier in place, registers it and
 * reads the extras before super.onCreate, restores the prior notifier, then sets the layout. That
 * call notifies onViewChanged, which binds six view fields, attaches five click listeners and
 * calls setupViews. setupViews builds its Presenter from terminal, so the extra has to be injected
 * before the layout is set, which this order ensures.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.heartrate.HeartRateBar;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HeartRateSettingActivity_
  extends HeartRateSettingActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Matches the literal key used by injectExtras_ and IntentBuilder_.terminal.
   */
  public static final String TERMINAL_EXTRA = "terminal";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  
  public void onCreate(Bundle savedInstanceState)
  {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    // init_ runs while this activity's notifier is current, so its registration is made on that
    // notifier.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout here is what triggers onViewChanged and, through it, setupViews.
    setContentView(R.layout.activity_heart_rate_setting);
  }
  
  @Override
  public <T extends View> T internalFindViewById(int viewId)
  {
    // The result is cast, unchecked, to whatever type the caller expects.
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
    // Because every setContentView variant notifies, replacing the content rebinds the fields and
    // runs setupViews again, which creates a new Presenter.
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
  
  public static IntentBuilder_ intent(Context context)
  {
    return new IntentBuilder_(context);
  }
  
  public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment)
  {
    return new IntentBuilder_(fragment);
  }
  
  public void onViewChanged(HasViews hasViews)
  {
    this.begin_time_tv = ((TextView)hasViews.internalFindViewById(R.id.begin_time_tv));
    this.end_time_tv = ((TextView)hasViews.internalFindViewById(R.id.end_time_tv));
    this.heart_rate_bar = ((HeartRateBar)hasViews.internalFindViewById(R.id.heart_rate_bar));
    this.time_period_tv = ((TextView)hasViews.internalFindViewById(R.id.time_period_tv));
    this.auto_rate_switch_iv = ((ImageView)hasViews.internalFindViewById(R.id.auto_rate_switch_iv));
    this.title_bar_right_iv = ((Button)hasViews.internalFindViewById(R.id.title_bar_right_iv));
    // The back view is needed only for its listener, so it is kept in a local.
    View backButton = hasViews.internalFindViewById(R.id.title_bar_left_iv);
    // Each listener is added only when its view exists in the layout; a missing id just leaves
    // that action unwired.
    if (this.title_bar_right_iv != null) {
    	title_bar_right_iv.setOnClickListener(new View.OnClickListener()
  	  {
  	    public void onClick(View v)
  	    {
  	      // Routes the right title button to saveSettings, which sends the edits and shows
  	      // progress.
  	      HeartRateSettingActivity_.this.saveSettings();
  	    }
  	  });
    }
    if(backButton!= null)
    backButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        HeartRateSettingActivity_.this.goFinish();
      }
    });
    if(this.begin_time_tv!= null)
    this.begin_time_tv.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        HeartRateSettingActivity_.this.setBeginTime();
      }
    });
    if(this.end_time_tv!= null)
    this.end_time_tv.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        HeartRateSettingActivity_.this.setEndTime();
      }
    });
    if(this.auto_rate_switch_iv!= null)
    this.auto_rate_switch_iv.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        HeartRateSettingActivity_.this.openSwitch();
      }
    });
    // Called only after every field is bound, because setupViews and initView write to these
    // views.
    setupViews();
  }
  
  private void injectExtras_()
  {
    Intent activityIntent = this.getIntent();
    Bundle extras = activityIntent.getExtras();
    if (extras!= null){
    if (extras.containsKey("terminal")){
    	// A missing key leaves terminal untouched.
    	this.terminal = ((TerminallistResult.Terminal) extras.getParcelable("terminal"));
    }}
  }
  
  public void setIntent(Intent newIntent)
  {
    super.setIntent(newIntent);
    // Only the terminal field is refreshed; the Presenter built in setupViews keeps the earlier
    // terminal id.
    injectExtras_();
  }
  
  public static class IntentBuilder_
    extends ActivityIntentBuilder<HeartRateSettingActivity_.IntentBuilder_>
  {
    private Fragment fragmentSupport_;
    
    public IntentBuilder_(Context context)
    {
      super(context, HeartRateSettingActivity_.class);
    }
    
    public IntentBuilder_(Fragment fragment)
    {
      // The fragment's host activity serves as the context, so the fragment must be attached when
      // the builder is created.
      super(fragment.getActivity(), HeartRateSettingActivity_.class);
      this.fragmentSupport_ = fragment;
    }
    
    public PostActivityStarter startForResult(int requestCode)
    {
      // The fragment is tried first so that onActivityResult reaches it. An Activity context
      // launches for a result with lastOptions. Other contexts just start the activity and drop
      // requestCode.
      if (this.fragmentSupport_ != null) {
        this.fragmentSupport_.startActivityForResult(this.intent, requestCode);
      } else if ((this.context instanceof Activity)) {
        ActivityCompat.startActivityForResult((Activity)this.context, this.intent, requestCode, this.lastOptions);
      } else {
        this.context.startActivity(this.intent);
      }
      return new PostActivityStarter(this.context);
    }
    
    public HeartRateSettingActivity_.IntentBuilder_ terminal(TerminallistResult.Terminal terminal)
    {
      // The cast restores the concrete builder type for chaining; the key matches the one
      // injectExtras_ reads.
      return (HeartRateSettingActivity_.IntentBuilder_)super.extra("terminal", terminal);
    }
  }
}
