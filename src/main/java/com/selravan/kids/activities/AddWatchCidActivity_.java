/*
 * Subclass that binds the annotated fields and click handlers of AddWatchCidActivity to views once
 * content is set. onCreate installs its own notifier while super.onCreate runs, restores the
 * previous one, then sets the layout. Each setContentView override fires notifyViewChanged, which
 * calls onViewChanged to look up views, attach listeners and finally call setupViews.
 * IntentBuilder_ makes intents that start this subclass from a Context or a support Fragment.
 */
package com.selravan.kids.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.selravan.kids.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddWatchCidActivity_ extends AddWatchCidActivity
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapping in this instance's notifier makes the registration in init_ target it. Restoring
    // the previous notifier afterwards leaves any outer notifier as it was.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after super.onCreate, so the bound fields stay null until this call runs
    // onViewChanged.
    setContentView(R.layout.activity_add_watch_cid);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked; the caller's expected type must match the real view class, or the
    // error appears at the assignment.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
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

  public static AddWatchCidActivity_.IntentBuilder_ intent(Context context) {
    return new AddWatchCidActivity_.IntentBuilder_(context);
  }

  public static AddWatchCidActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
    return new AddWatchCidActivity_.IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A field is null if the layout lacks its ID, which is why click listeners are attached only
    // to views that were found.
    scanPreview = ((SurfaceView) hasViews.internalFindViewById(R.id.capture_preview));
    scanCropView = ((View) hasViews.internalFindViewById(R.id.capture_crop_view));
    scanLine = ((ImageView) hasViews.internalFindViewById(R.id.capture_scan_line));
    add_by_cid_btn = ((Button) hasViews.internalFindViewById(R.id.add_by_cid_btn));
    View view = hasViews.internalFindViewById(R.id.where_qrcode_is_view);
    View view2 = hasViews.internalFindViewById(R.id.title_back_iv);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          AddWatchCidActivity_.this.showQrcodeDialog();
        }

      }
      );
    }
    if (view2 != null) {
      view2.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          AddWatchCidActivity_.this.onBackClick();
        }

      }
      );
    }
    if (add_by_cid_btn != null) {
      add_by_cid_btn.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          AddWatchCidActivity_.this.addByCid();
        }

      }
      );
    }
    // setupViews runs last because it uses add_by_cid_btn, which must already be bound.
    setupViews();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<AddWatchCidActivity_.IntentBuilder_> {

    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, AddWatchCidActivity_.class);
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), AddWatchCidActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // A fragment takes priority so the result goes back to it. With a context that is not an
      // Activity, no result can be returned, so startActivity is used and requestCode is ignored.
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
