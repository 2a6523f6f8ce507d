/*
 * Fills FootView's two public view fields with required lookups that find each id in a source view
 * and cast it to the field's type. The one-argument constructor uses the target as its own source.
 * unbind nulls both fields and drops the target, so a second unbind throws IllegalStateException.
 */
package cn.brinobex.product.ui.refreshLoad;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.brinobex.product.R;
import cn.brinobex.product.ui.IconView;

public class FootView_ViewBinding implements Unbinder {
  private FootView target;

  @UiThread
  public FootView_ViewBinding(FootView target) {
    this(target, target);
  }

  @UiThread
  public FootView_ViewBinding(FootView target, View source) {
    this.target = target;

    target.footViewText = Utils.findRequiredViewAsType(source, R.id.foot_view_lay_text, "field 'footViewText'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.foot_view_lay_icon, "field 'icon'", IconView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FootView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.footViewText = null;
    target.icon = null;
  }
}
