/*
 * Fills HeadView's two public view fields with required lookups that find each id in a source view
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

public class HeadView_ViewBinding implements Unbinder {
  private HeadView target;

  @UiThread
  public HeadView_ViewBinding(HeadView target) {
    this(target, target);
  }

  @UiThread
  public HeadView_ViewBinding(HeadView target, View source) {
    this.target = target;

    target.headViewText = Utils.findRequiredViewAsType(source, R.id.head_view_lay_text, "field 'headViewText'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.head_view_lay_icon, "field 'icon'", IconView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeadView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headViewText = null;
    target.icon = null;
  }
}
