/*
 * Base dialog that, when created, makes its window background transparent and hides the platform
 * title divider if the layout has one. It then centres the window at full parent width and dims
 * what lies behind it by 0.6, before handing over to the standard Dialog creation.
 */
package cn.brinobex.product.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.brinobex.product.util.Plog;

/**
 * @描述 自定义项目Dialog父类
 * @功能列表
 * <p>
 * 自定义ProductDialog控件，统一风格
 * </p>
 */
public class ProductBaseDialog extends Dialog {

    /**
     * 遮罩层 透明度
     */
    private final float MASK_DIM_ALPHA = 0.6f;

    /**
     * 构造方法，设置Theme
     *
     * @param context  Dialog的上下文，一般为Activity
     * @param themeResId 自定义Dialog风格
     */
    public ProductBaseDialog(@NonNull Context context,@StyleRes int themeResId) {
        super(context,themeResId);
    }

    /**
     * 构造方法，使用默认风格
     */
    public ProductBaseDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * 设置 Dialog 控件样式
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        //去除Dialog标题栏下面的横线（颜色为系统默认 accent）
        try {
            // The divider is looked up by resource name at run time because it has no public id
            // constant. findViewById yields null when the theme has no such view, hence the check,
            // and any lookup failure is only logged so creation carries on.
            int dividerId = getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = this.findViewById(dividerId);
            if(divider != null){
                divider.setBackgroundColor(Color.TRANSPARENT);
            }
        }catch (Exception e){
            Plog.e(e);
        }

        // Attributes are written back only when the window returned some; MATCH_PARENT width
        // spreads the dialog across the parent.
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp != null)
        {
            lp.gravity = Gravity.CENTER;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }

        // 设置 遮罩层 透明度
        window.setDimAmount(MASK_DIM_ALPHA);

        // All window styling is applied before the superclass creation step runs.
        super.onCreate(savedInstanceState);
    }
}
