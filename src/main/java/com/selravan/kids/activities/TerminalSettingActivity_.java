/*
 * Subclass of TerminalSettingActivity that finds the settings views, attaches the row and button
 * click handlers and then calls setupViews, once the content view is set. Its onCreate swaps in
 * this activity's view-change notifier around super.onCreate and then sets the layout. Each
 * setContentView overload fires that notifier, which calls onViewChanged. updateTitle is routed to
 * the main thread through UiThreadExecutor. The nested IntentBuilder_ starts this activity from a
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selravan.kids.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the settings views and rows of TerminalSettingActivity, then runs setupViews; updateTitle
 * runs on the main thread whoever calls it. The watch comes as the "terminal" extra.
 */
public final class TerminalSettingActivity_ extends TerminalSettingActivity
    implements HasViews, OnViewChangedListener {

  /**
   * This activity is the only listener on it, added in init_ while it is the current notifier.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The static current notifier is swapped for this activity's own so that init_ registers with
    // it, and is restored once super.onCreate returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Views are bound only here; code in super.onCreate sees every view field still null.
    setContentView(R.layout.activity_terminal_setting);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked; a mismatched type shows up as a ClassCastException where the caller
    // assigns the result.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    // All three overloads notify after the parent sets the layout, so any later setContentView
    // rebinds the fields and reruns setupViews.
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

  public static TerminalSettingActivity_.IntentBuilder_ intent(Context context) {
    return new TerminalSettingActivity_.IntentBuilder_(context);
  }

  /**
   * With a Fragment, the builder later starts through that fragment, so its result reaches the
   * fragment.
   */
  public static TerminalSettingActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
    return new TerminalSettingActivity_.IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Some fields are bound to ids with other names: title_bar_right_iv to set_title_bar_right_iv,
    // title_terminal_name_tv to title_bar_terminal_name_tv, and title_terminal_icon_iv to
    // title_bar_terminal_icon_iv.
    title_bar_right_iv = ((ImageView) hasViews.internalFindViewById(R.id.set_title_bar_right_iv));
    icon_iv = ((ImageView) hasViews.internalFindViewById(R.id.icon_iv));
    name_tv = ((TextView) hasViews.internalFindViewById(R.id.name_tv));
    number_tv = ((TextView) hasViews.internalFindViewById(R.id.number_tv));
    volume_tv = ((TextView) hasViews.internalFindViewById(R.id.volume_tv));
    find_watch_tv = ((TextView) hasViews.internalFindViewById(R.id.find_watch_tv));
    set_time_tv = ((TextView) hasViews.internalFindViewById(R.id.set_time_tv));
    alarm_name_tv = ((TextView) hasViews.internalFindViewById(R.id.alarm_name_tv));
    title_bar_title_tv = ((TextView) hasViews.internalFindViewById(R.id.title_bar_title_tv));
    title_terminal_name_tv = ((TextView) hasViews.internalFindViewById(R.id.title_bar_terminal_name_tv));
    title_terminal_icon_iv = ((ImageView) hasViews.internalFindViewById(R.id.title_bar_terminal_icon_iv));
    // fencing_rl and location_mode_rl are kept as plain View, while the other rows are cast to
    // RelativeLayout and would throw if the layout used another type.
    fencing_rl = ((View) hasViews.internalFindViewById(R.id.fencing_rl));
    location_mode_rl = ((View) hasViews.internalFindViewById(R.id.location_mode_rl));
    detach_rl = ((RelativeLayout) hasViews.internalFindViewById(R.id.detach_rl));
    set_watch_time_rl = ((RelativeLayout) hasViews.internalFindViewById(R.id.set_watch_time_rl));
    volume_rl = ((RelativeLayout) hasViews.internalFindViewById(R.id.volume_rl));
    fencing_btn = ((Button) hasViews.internalFindViewById(R.id.fencing_btn));
    silence_btn = ((Button) hasViews.internalFindViewById(R.id.silence_btn));
    power_reset_rl = ((RelativeLayout) hasViews.internalFindViewById(R.id.power_reset_rl));
    search_rl = ((RelativeLayout) hasViews.internalFindViewById(R.id.search_rl));
    alarm_rl = ((RelativeLayout) hasViews.internalFindViewById(R.id.alarm_rl));
    dot_line_2 = ((View) hasViews.internalFindViewById(R.id.dot_line_2));
    dot_line_3 = ((View) hasViews.internalFindViewById(R.id.dot_line_3));
    function_divide_line_1 = ((View) hasViews.internalFindViewById(R.id.function_divide_line_1));
    bottom_line = ((View) hasViews.internalFindViewById(R.id.bottom_line));
    location_mode_btn = ((Button) hasViews.internalFindViewById(R.id.location_mode_btn));
    funtion_btns_ll = ((View) hasViews.internalFindViewById(R.id.funtion_btns_ll));
    // healthyItem is bound from healthy_act and gets no listener here.
    healthyItem = ((View) hasViews.internalFindViewById(R.id.healthy_act));
    // These six views get click handlers only and are not kept in fields.
    View view = hasViews.internalFindViewById(R.id.pop_endcall_rl);
    View view2 = hasViews.internalFindViewById(R.id.pop_reset_rl);
    View view3 = hasViews.internalFindViewById(R.id.title_bar_back_iv);
    View view4 = hasViews.internalFindViewById(R.id.name_info);
    View view5 = hasViews.internalFindViewById(R.id.find_rl);
    View view6 = hasViews.internalFindViewById(R.id.call_map_btn);
    // A listener is added only when its view is present, so a layout may leave out any of these
    // rows or buttons.
    if (title_bar_right_iv != null) {
      title_bar_right_iv.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalSettingActivity_.this.showSetPopWindow();
        }

      }
      );
    }
    // The two popup rows are looked up in the activity's own layout, so they are wired only if
    // that layout holds them.
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalSettingActivity_.this.dismissWindowAndEndCall();
        }

      }
      );
    }
    if (view2 != null) {
      view2.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalSettingActivity_.this.dismissWindowAndReset();
        }

      }
      );
    }
    if (view3 != null) {
      view3.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalSettingActivity_.this.finishActivity();
        }

      }
      );
    }
    if (view4 != null) {
      view4.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalSettingActivity_.this.setTerminalInfo();
        }

      }
      );
    }
    if (view5 != null) {
      view5.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalSettingActivity_.this.family();
        }

      }
      );
    }
    // The fencing row and the fencing button both call fencing.
    if (fencing_rl != null) {
      fencing_rl.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalSettingActivity_.this.fencing();
        }

      }
      );
    }
    if (fencing_btn != null) {
      fencing_btn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalSettingActivity_.this.fencing();
        }

      }
      );
    }
    if (detach_rl != null) {
      detach_rl.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalSettingActivity_.this.detachAlarm();
        }

      }
      );
    }
    if (silence_btn != null) {
      silence_btn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalSettingActivity_.this.silence();
        }

      }
      );
    }
    if (power_reset_rl != null) {
      power_reset_rl.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalSettingActivity_.this.resetWatch();
        }

      }
      );
    }
    // call_map_btn calls shutdown.
    if (view6 != null) {
      view6.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalSettingActivity_.this.shutdown();
        }

      }
      );
    }
    if (search_rl != null) {
      search_rl.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalSettingActivity_.this.search();
        }

      }
      );
    }
    // The location-mode row and its button both call locationMode.
    if (location_mode_rl != null) {
      location_mode_rl.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalSettingActivity_.this.locationMode();
        }

      }
      );
    }
    if (location_mode_btn != null) {
      location_mode_btn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalSettingActivity_.this.locationMode();
        }

      }
      );
    }
    if (alarm_rl != null) {
      alarm_rl.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalSettingActivity_.this.watchAlarm();
        }

      }
      );
    }
    if (volume_rl != null) {
      volume_rl.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalSettingActivity_.this.watchVolume();
        }

      }
      );
    }
    if (set_watch_time_rl != null) {
      set_watch_time_rl.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalSettingActivity_.this.setWatchTime();
        }

      }
      );
    }
    // Runs once all fields are bound and every listener is attached.
    setupViews();
  }

  @Override
  public void updateTitle() {
    // Hands the parent's updateTitle to the main thread with a delay of 0 and an empty id, so any
    // thread may call updateTitle; the title changes when that task runs.
    UiThreadExecutor.runTask("", new Runnable() {

      @Override
      public void run() {
        // The qualified super call runs the parent's method, not this override, which would only
        // queue another task.
        TerminalSettingActivity_.super.updateTitle();
      }

    }
    , 0L);
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<TerminalSettingActivity_.IntentBuilder_> {

    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, TerminalSettingActivity_.class);
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      // getActivity() must return non-null here, so the fragment has to be attached when the
      // builder is created.
      super(fragment.getActivity(), TerminalSettingActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A fragment builder starts through the fragment, so onActivityResult arrives there.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (context instanceof Activity) {
          // An Activity context gets the request code and lastOptions through ActivityCompat.
          ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
        } else {
          // Any other context starts the activity without a request code, so no result is
          // returned.
          context.startActivity(intent);
        }
      }
      // A new PostActivityStarter for the same context is returned in each of the three cases.
      return new PostActivityStarter(context);
    }

  }

}
