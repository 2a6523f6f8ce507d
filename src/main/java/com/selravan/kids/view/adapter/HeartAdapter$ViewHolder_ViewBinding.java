/*
 * Fills the three TextView fields of a HeartAdapter.ViewHolder from its row view in the
 * constructor, and unbind sets them to null again. Each lookup by id throws, naming the field,
 * when the row lacks that view or holds another type there.
 */
package com.selravan.kids.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selravan.kids.R;

/**
 * Binds the three TextViews of HeartAdapter.ViewHolder by id when ButterKnife.bind runs.
 */
public class HeartAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HeartAdapter.ViewHolder target;

  @UiThread
  public HeartAdapter$ViewHolder_ViewBinding(HeartAdapter.ViewHolder target, View source) {
    this.target = target;

    target.value = Utils.findRequiredViewAsType(source, R.id.heart_rate_layout_text_1, "field 'value'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.heart_rate_layout_text_2, "field 'time'", TextView.class);
    target.showType = Utils.findRequiredViewAsType(source, R.id.heart_rate_layout_text_3, "field 'showType'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeartAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.value = null;
    target.time = null;
    target.showType = null;
  }
}
