/*
 * Extends HealthyActivity to read the "terminal" extra, find the three tab views and the title
 * bar's back button, and attach their click handlers. onCreate makes this activity's notifier
 * current, registers the activity on it and reads the extras, all before the base onCreate runs.
 * Each setContentView overload then notifies the activity, so the views are bound and setupViews
 * runs as soon as a layout is set. IntentBuilder_ builds an intent aimed at HealthyActivity_ and
 * starts it from a context or a support fragment.
 */
package com.selravan.kids.ui.healthy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.network.socket.response.TerminallistResult;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of HealthyActivity that binds its tabs and click handlers and the "terminal" extra.
 * Start it through intent() so this class, not the base class, is launched.
 */
public final class HealthyActivity_
  extends HealthyActivity
  implements HasViews, OnViewChangedListener
{
  public static final String TERMINAL_EXTRA = "terminal";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  
  public void onCreate(Bundle savedInstanceState)
  {
    // Makes this activity's notifier current so that init_ registers on it; the previous notifier
    // is put back once super.onCreate returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    // The base class sets the layout of its view delegate; the overridden setContentView then
    // fires onViewChanged, which binds the views and calls setupViews.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  @Override
  public <T extends View> T internalFindViewById(int viewId)
  {
    // Uses Activity.findViewById, so it finds nothing until a content view is set.
    return (T) findViewById(viewId);
  }
  
  private void init_(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // The extras must be read here, before super.onCreate, because setupViews runs inside that
    // call and needs terminal.
    injectExtras_();
  }
  
  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    // The notification comes after the layout is in place; setting the content again binds the
    // views again and runs setupViews a second time.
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
  
  public static HealthyActivity_.IntentBuilder_ intent(Context context)
  {
    return new IntentBuilder_(context);
  }
  
  public static HealthyActivity_.IntentBuilder_ intent(Fragment fragment)
  {
    return new IntentBuilder_(fragment);
  }
  
  public void onViewChanged(HasViews hasViews)
  {
    // A view missing from the layout stays null, and its click handler is then skipped below.
    this.heartRateTab = ((TextView)hasViews.internalFindViewById(R.id.healthy_heart_rate_tab));
    this.bloodPressureTab = ((TextView)hasViews.internalFindViewById(R.id.healthy_blood_pressure_tab));
    this.bloodOxygenTab = ((TextView)hasViews.internalFindViewById(R.id.healthy_blood_oxygen_tab));
    View backButton = hasViews.internalFindViewById(R.id.title_bar_left_iv);
    if (heartRateTab != null) {
      heartRateTab.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          HealthyActivity_.this.showHeartRate();
        }
      });
    }
    if (bloodPressureTab != null) {
      bloodPressureTab.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          HealthyActivity_.this.showBloodPressure();
        }
      });
    }
    if (bloodOxygenTab != null) {
      bloodOxygenTab.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          HealthyActivity_.this.showBloodOxygen();
        }
      });
    }
    if (backButton != null) {
      backButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          HealthyActivity_.this.goFinish();
        }
      });
    }
    // Runs last, so setupViews can use the bound tabs and the injected terminal.
    setupViews();
  }
  
  private void injectExtras_()
  {
    Intent activity_intent = this.getIntent();
    Bundle extra = activity_intent.getExtras();
    if (extra != null) {
      // terminal is assigned only when the key is present; otherwise the field keeps its previous
      // value.
      if (extra.containsKey("terminal")){
      this.terminal = ((TerminallistResult.Terminal) extra.getParcelable("terminal"));
      }
    }
  }
  
  public void setIntent(Intent newIntent)
  {
    super.setIntent(newIntent);
    // Re-reads the extras so that a new intent can replace terminal; setupViews is not run again
    // here.
    injectExtras_();
  }
  
  public static class IntentBuilder_
    extends ActivityIntentBuilder<IntentBuilder_>
  {
    private Fragment fragmentSupport_;
    
    public IntentBuilder_(Context context)
    {
      super(context, HealthyActivity_.class);
    }
    
    public IntentBuilder_(Fragment fragment)
    {
      super(fragment.getActivity(), HealthyActivity_.class);
      this.fragmentSupport_ = fragment;
    }
    
    public PostActivityStarter startForResult(int requestCode)
    {
      // With a fragment, the result goes to that fragment; with an activity context, the result
      // goes to the activity along with the last options. Any other context has no way to receive
      // a result, so the activity is only started.
      if (this.fragmentSupport_ != null) {
        this.fragmentSupport_.startActivityForResult(this.intent, requestCode);
      } else if ((this.context instanceof Activity)) {
        ActivityCompat.startActivityForResult((Activity)this.context, this.intent, requestCode, this.lastOptions);
      } else {
        this.context.startActivity(this.intent);
      }
      return new PostActivityStarter(this.context);
    }
    
    public HealthyActivity_.IntentBuilder_ terminal(TerminallistResult.Terminal terminal)
    {
      // Stores the terminal under the same key that injectExtras_ reads back as a Parcelable.
      return super.extra("terminal", terminal);
    }
  }
}
