/*
 * TextView that shows glyphs from an icon font in the app assets, always centered.
 */
package cn.brinobex.product.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

public class IconView extends AppCompatTextView {

    private Typeface iconFont = null;

    public IconView(Context context) {
        super(context);
        init(context, null);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The font is loaded for each instance. If loading throws, the error is dropped and the
        // view keeps its default typeface.
        try {
            iconFont = Typeface.createFromAsset(getContext().getAssets(), "product_arr_iconfont.ttf");
            if(iconFont != null){
                setTypeface(iconFont);
            }
        }catch (Exception e){
        }
        setGravity(Gravity.CENTER);
    }
}
