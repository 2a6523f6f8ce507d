/*
 * Subclass of TerminalInfoActivity that finds its profile views, attaches the row click handlers
 * and then calls setupViews, once the content view is set. onCreate swaps in this activity's
 * view-change notifier around super.onCreate and then sets the layout. Every setContentView
 * overload fires the notifier, which calls onViewChanged. The nested IntentBuilder_ starts this
 * activity from a Context or a support Fragment.
 */
package com.selravan.kids.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the profile views and rows of TerminalInfoActivity, then runs setupViews. The watch comes
 * as the "terminal" extra, read by getTerminal().
 */
public final class TerminalInfoActivity_ extends TerminalInfoActivity
    implements HasViews, OnViewChangedListener {

  /**
   * Owned by this activity; its only listener is this activity, registered in init_.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier makes this notifier the current one so the registration in init_ lands on
    // it; the previous one is put back after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    // Runs before the layout is set, so super.onCreate cannot use the view fields: they are still
    // null there.
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout fires onViewChanged, which binds the views and ends with setupViews.
    setContentView(R.layout.activity_terminal_info);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked; a wrong type parameter only fails later, with a ClassCastException
    // where the caller assigns the result.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    // Each overload notifies after the layout is set, so calling setContentView again rebinds
    // every field and listener and runs setupViews again.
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

  public static TerminalInfoActivity_.IntentBuilder_ intent(Context context) {
    return new TerminalInfoActivity_.IntentBuilder_(context);
  }

  /**
   * The Fragment overload lets a result go back to the fragment rather than to its activity.
   */
  public static TerminalInfoActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
    return new TerminalInfoActivity_.IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // internalFindViewById returns null for an id missing from the layout, and the field then
    // stays null.
    setting_center_head_iv = ((ImageView) hasViews.internalFindViewById(R.id.setting_center_head_iv));
    relation_tv = ((TextView) hasViews.internalFindViewById(R.id.relation_tv));
    gender_tv = ((TextView) hasViews.internalFindViewById(R.id.gender_tv));
    birthday_tv = ((TextView) hasViews.internalFindViewById(R.id.birthday_tv));
    height_tv = ((TextView) hasViews.internalFindViewById(R.id.height_tv));
    weight_tv = ((TextView) hasViews.internalFindViewById(R.id.weight_tv));
    setting_center_name_tv = ((TextView) hasViews.internalFindViewById(R.id.setting_center_name_tv));
    terminal_relation_tv = ((TextView) hasViews.internalFindViewById(R.id.terminal_relation_tv));
    gender_iamge = ((ImageView) hasViews.internalFindViewById(R.id.gender_iamge));
    gender_desc_tv = ((TextView) hasViews.internalFindViewById(R.id.gender_desc_tv));
    number_describe_tv = ((TextView) hasViews.internalFindViewById(R.id.number_describe_tv));
    phone_number_tv = ((TextView) hasViews.internalFindViewById(R.id.phone_number_tv));
    title_bar_title_tv = ((TextView) hasViews.internalFindViewById(R.id.title_bar_title_tv));
    View view = hasViews.internalFindViewById(R.id.setting_center_head_ll);
    View view2 = hasViews.internalFindViewById(R.id.setting_center_name_rl);
    View view3 = hasViews.internalFindViewById(R.id.title_bar_back_btn);
    View view4 = hasViews.internalFindViewById(R.id.phone_number_rl);
    View view5 = hasViews.internalFindViewById(R.id.title_bar_qr_code_btn);
    View view6 = hasViews.internalFindViewById(R.id.relation_rl);
    View view7 = hasViews.internalFindViewById(R.id.gender_rl);
    View view8 = hasViews.internalFindViewById(R.id.height_rl);
    View view9 = hasViews.internalFindViewById(R.id.weight_rl);
    // Each listener is attached only when its view exists, so a layout may leave out any row.
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalInfoActivity_.this.setTerminalHead();
        }

      }
      );
    }
    // The head row and the head image both open setTerminalHead.
    if (setting_center_head_iv != null) {
      setting_center_head_iv.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalInfoActivity_.this.setTerminalHead();
        }

      }
      );
    }
    if (view2 != null) {
      view2.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalInfoActivity_.this.setTerminalName();
        }

      }
      );
    }
    if (view3 != null) {
      view3.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalInfoActivity_.this.back();
        }

      }
      );
    }
    if (view4 != null) {
      view4.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalInfoActivity_.this.setPhoneNumber();
        }

      }
      );
    }
    if (view5 != null) {
      view5.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalInfoActivity_.this.showQRCode();
        }

      }
      );
    }
    if (view6 != null) {
      view6.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalInfoActivity_.this.setRelation();
        }

      }
      );
    }
    // Birthday is wired on its text view itself, not on a row container like the other fields.
    if (birthday_tv != null) {
      birthday_tv.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalInfoActivity_.this.setBirthday();
        }

      }
      );
    }
    if (view7 != null) {
      view7.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalInfoActivity_.this.setGender();
        }

      }
      );
    }
    if (view8 != null) {
      view8.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalInfoActivity_.this.setHeight();
        }

      }
      );
    }
    if (view9 != null) {
      view9.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          TerminalInfoActivity_.this.setWeight();
        }

      }
      );
    }
    // Called last, when all fields are bound and all listeners attached.
    setupViews();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<TerminalInfoActivity_.IntentBuilder_> {

    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, TerminalInfoActivity_.class);
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      // fragment.getActivity() must be non-null, so the fragment has to be attached when the
      // builder is made.
      super(fragment.getActivity(), TerminalInfoActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A builder made from a Fragment starts through it, so onActivityResult goes to that
      // fragment.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (context instanceof Activity) {
          // From an Activity context, the request code and lastOptions are passed on through
          // ActivityCompat.
          ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
        } else {
          // From any other context, the request code is dropped and no result comes back.
          context.startActivity(intent);
        }
      }
      return new PostActivityStarter(context);
    }

  }

}
