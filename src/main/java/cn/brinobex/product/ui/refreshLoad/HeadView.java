/*
 * Displays refresh progress: it inflates its layout into itself, binds a label and an icon view,
 * and each HeadViewImp callback rewrites their text, text size and rotation. showRefresh,
 * cancleRefresh and closeRefresh share a reset look with the arrow turned 180 degrees. inRefresh
 * shows the same arrow at 0 degrees, the reverse of FootView, and startRefresh spins a load glyph
 * with a cached animation. Every state change stops that animation first.
 */
package cn.brinobex.product.ui.refreshLoad;

import android.content.Context;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.brinobex.product.R;
import cn.brinobex.product.ui.IconView;
import cn.brinobex.product.util.ProductUiUtil;

public class HeadView extends FrameLayout implements HeadViewImp {
    @BindView(R.id.head_view_lay_text)
    public TextView headViewText;
    @BindView(R.id.head_view_lay_icon)
    public IconView icon;

    /**
     * Loaded lazily by the first startRefresh and reused; null until then, which stopAnim relies
     * on.
     */
    private Animation loadAnimation = null;


    public HeadView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context mContext) {
        ProductUiUtil.setViewWidthHeight(this,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        // inflate with this as root returns this view, so ButterKnife binds and searches this same
        // view; the fields stay null until this line runs.
        ButterKnife.bind(inflate(mContext, R.layout.refresh_load_head_view_layout, this), this);
    }

    @Override
    protected void onDetachedFromWindow() {//解绑时移除animation
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    public void showRefresh() {
        resetView();
    }

    @Override
    public void inRefresh() {
        stopAnim();
        headViewText.setText(R.string.refresh_move_up);
        icon.setText(R.string.touch_arrow_top_icon);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_DIP,40);
        // Upright arrow at 40dip; the reset look uses the same glyph turned 180 degrees, so only
        // rotation tells the two states apart.
        icon.setRotation(0f);
    }

    @Override
    public void cancleRefresh() {
        resetView();
    }

    @Override
    public void startRefresh() {
        headViewText.setText(R.string.refresh_text);
        icon.setText(R.string.load_icon);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_DIP,40);
        icon.setRotation(-90f);
        // Stopping after the text change but before startAnimation makes a repeated startRefresh
        // restart the cached spin from its start.
        stopAnim();
        if (loadAnimation==null){
            loadAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.load_rotate);
        }
        icon.startAnimation(loadAnimation);
    }

    @Override
    public void closeRefresh() {
        resetView();
    }

    @Override
    public void refreshSuccess() {
        stopAnim();
        headViewText.setText(R.string.refresh_success);
        icon.setText(R.string.success_icon);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
        icon.setRotation(0f);
    }

    @Override
    public void refreshError() {
        stopAnim();
        headViewText.setText(R.string.refresh_error);
        icon.setText(R.string.error_icon);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
        icon.setRotation(0f);
    }

    private void resetView() {
        stopAnim();
        headViewText.setText(R.string.refresh_move_down);
        icon.setText(R.string.touch_arrow_top_icon);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_DIP,40);
        icon.setRotation(180f);
    }
    /**
     * Cancels the cached animation, swallowing any exception so the icon's own animation is still
     * cleared.
     */
    private void stopAnim(){
        if (loadAnimation!=null){
            try {
                loadAnimation.cancel();
            }catch (Exception exception){

            }
        }
        if (icon.getAnimation()!=null){
            icon.clearAnimation();
        }
    }

}
