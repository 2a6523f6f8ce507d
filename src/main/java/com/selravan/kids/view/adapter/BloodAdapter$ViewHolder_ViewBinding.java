/*
 * Binds and releases the four TextView fields of BloodAdapter.ViewHolder. The constructor looks up
 * each view by id in the row view and stores it in the holder. unbind clears those fields and the
 * target reference so the views are no longer held.
 */
package com.selravan.kids.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selravan.kids.R;

public class BloodAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BloodAdapter.ViewHolder target;

  @UiThread
  public BloodAdapter$ViewHolder_ViewBinding(BloodAdapter.ViewHolder target, View source) {
    this.target = target;

    // The quoted field name appears in the exception that is thrown when the id is missing or the
    // view is not a TextView.
    target.showLow = Utils.findRequiredViewAsType(source, R.id.blood_pressure_layout_text_1, "field 'showLow'", TextView.class);
    target.showHigh = Utils.findRequiredViewAsType(source, R.id.blood_pressure_layout_text_2, "field 'showHigh'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.blood_pressure_layout_text_3, "field 'time'", TextView.class);
    target.showType = Utils.findRequiredViewAsType(source, R.id.blood_pressure_layout_text_4, "field 'showType'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BloodAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.showLow = null;
    target.showHigh = null;
    target.time = null;
    target.showType = null;
  }
}
