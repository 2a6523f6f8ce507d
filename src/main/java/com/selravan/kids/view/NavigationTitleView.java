/*
 * Builds a title bar from XML attributes: every constructor ends in init, which reads the styled
 * attributes into fields, inflates navigation_title_layout into this view, and then wires the left
 * view, the centre text and an optional right icon. The right icon is created in code only when a
 * resource is given, so without one the icon getter returns null and the icon setter does nothing.
 * Later setters act on the inflated child views and skip their work when the view they need is
 * null.
 */
package com.selravan.kids.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brinobex.product.util.ProductUiUtil;
import cn.brinobex.product.util.ProductUtil;

import com.bumptech.glide.Glide;
import com.selravan.kids.R;

public class NavigationTitleView extends FrameLayout {

    public static final int NONE = 0;
    public static final int BACK = 1;
    /**
     * init overwrites these defaults. The left type takes NONE or BACK, and any other value from
     * XML leaves the left view untouched.
     */
    private boolean inStatusBar = true;
    private int leftBackType = NONE;
    private String centerTextStr = "";
    /**
     * -1 marks a size or margin not set in XML; init then uses the matching navigation_title
     * dimension resource instead.
     */
    private int rightIconRes = -1, rightIconWidth = -1, rightIconHeight = -1, rightIconMarginRight = -1;
    /**
     * 0 means no padding. The horizontal and vertical values inherit the general padding when they
     * are not set separately.
     */
    private int rightIconPadding = 0, rightIconPaddingHorizontal = 0, rightIconPaddingVertical = 0;
    private StatusFrameLayout parentLayout = null;
    private RelativeLayout addLayout = null;
    private View leftView = null;
    private TextView centerText = null;
    private ImageView rightIcon = null;
    private OnClickListener onLeftViewClickBackListener = null;

    public NavigationTitleView(@NonNull Context context) {
        this(context, null);
    }

    public NavigationTitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NavigationTitleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inStatusBar = true;
        leftBackType = NONE;
        centerTextStr = "";
        // Attributes are read before inflating so the child views can be set up in one pass;
        // recycle releases the array, so it must not be used afterwards.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NavigationTitleView);
        if (typedArray != null) {
            inStatusBar = typedArray.getBoolean(R.styleable.NavigationTitleView_tv_inStatusBar, inStatusBar);
            // getString returns null when the attribute is absent, and the TextView shows that as
            // empty text.
            centerTextStr = typedArray.getString(R.styleable.NavigationTitleView_tv_centerText);
            leftBackType = typedArray.getInt(R.styleable.NavigationTitleView_tv_leftBackType, NONE);
            rightIconRes = typedArray.getResourceId(R.styleable.NavigationTitleView_tv_rightIcon, -1);
            rightIconWidth = typedArray.getDimensionPixelOffset(R.styleable.NavigationTitleView_tv_rightIconWidth, -1);
            rightIconHeight = typedArray.getDimensionPixelOffset(R.styleable.NavigationTitleView_tv_rightIconHeight, -1);
            rightIconMarginRight = typedArray.getDimensionPixelOffset(R.styleable.NavigationTitleView_tv_rightIconMarginRight, -1);
            rightIconPadding = typedArray.getDimensionPixelOffset(R.styleable.NavigationTitleView_tv_rightIconPadding, 0);
            // Example: a padding of 8px with only the vertical padding set to 4px gives horizontal
            // 8 and vertical 4.
            rightIconPaddingHorizontal = typedArray.getDimensionPixelOffset(R.styleable.NavigationTitleView_tv_rightIconPaddingHorizontal, rightIconPadding);
            rightIconPaddingVertical = typedArray.getDimensionPixelOffset(R.styleable.NavigationTitleView_tv_rightIconPaddingVertical, rightIconPadding);
            typedArray.recycle();
        }
        // Inflating with this view as root attaches the layout's children to this FrameLayout, so
        // the lookups below search the inflated tree.
        View view = inflate(context, R.layout.navigation_title_layout, this);
        parentLayout = (StatusFrameLayout) view.findViewById(R.id.navigation_title_layout_parent_layout);
        addLayout = (RelativeLayout) view.findViewById(R.id.navigation_title_layout_add_layout);
        leftView = view.findViewById(R.id.navigation_title_layout_left_view);
        centerText = (TextView) view.findViewById(R.id.navigation_title_layout_center_text);
        parentLayout.setInStatusBar(inStatusBar);
        centerText.setText(centerTextStr);
        switch (leftBackType) {
            case NONE:
                leftView.setOnClickListener(null);
                break;
            case BACK:
                // The back listener finishes the hosting Activity only when the context is an
                // Activity and ProductUtil.canUserActivity accepts it; with any other context the
                // click does nothing.
                if (onLeftViewClickBackListener == null) {
                    onLeftViewClickBackListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Context context = getContext();
                            if (context != null && context instanceof Activity) {
                                Activity activity = (Activity) context;
                                if (ProductUtil.canUserActivity(activity)) {
                                    activity.finish();
                                }
                            }
                        }
                    };
                }
                leftView.setOnClickListener(onLeftViewClickBackListener);
                break;
        }

        if (rightIconRes != -1) {
            rightIcon = new ImageView(context);
            rightIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            // Width and height fall back to the dimension resources when the attribute is -1; for
            // example, an XML width of 24dp with no height gives 24dp by the default height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rightIconWidth == -1 ? context.getResources().getDimensionPixelOffset(R.dimen.navigation_title_right_icon_width) : rightIconWidth, rightIconHeight == -1 ? context.getResources().getDimensionPixelOffset(R.dimen.navigation_title_right_icon_height) : rightIconHeight);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightIcon.setLayoutParams(params);
            addLayout.addView(rightIcon);
            Glide.with(this).load(rightIconRes).into(rightIcon);
            ProductUiUtil.setViewMarginRight(rightIcon, rightIconMarginRight == -1 ? context.getResources().getDimensionPixelOffset(R.dimen.navigation_title_right_icon_margin_right) : rightIconMarginRight);
            // Padding is applied only for positive values, so 0 keeps the ImageView's own padding.
            if (rightIconPaddingHorizontal > 0) {
                ProductUiUtil.setViewPaddingHorizontal(rightIcon, rightIconPaddingHorizontal);
            }
            if (rightIconPaddingVertical > 0) {
                ProductUiUtil.setViewPaddingVertical(rightIcon, rightIconPaddingVertical);
            }
        } else {
            rightIcon = null;
        }
    }


    public View getLeftView() {
        return leftView;
    }

    public StatusFrameLayout getParentLayout() {
        return parentLayout;
    }

    public TextView getCenterText() {
        return centerText;
    }

    public void setCenterText(String centerTextStr) {
        this.centerTextStr = centerTextStr;
        if (centerText != null) {
            centerText.setText(this.centerTextStr);
        }
    }

    public void setCenterText(int resId) {
        try {
            // The string is resolved first so the stored text matches the shown text; any
            // exception, such as an unknown id, is ignored and leaves both unchanged.
            this.centerTextStr = getContext().getString(resId);
            if (centerText != null) {
                centerText.setText(resId);
            }
        }catch (Exception e){}
    }

    /**
     * This replaces any listener set by init, including the BACK listener.
     */
    public void setLeftViewClickListener(OnClickListener onClickListener) {
        if (leftView != null) {
            leftView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Does nothing when there is no right icon, either because none was set in XML or because
     * removeRightIcon has already run.
     */
    public void setRightViewClickListener(OnClickListener onClickListener) {
        if (rightIcon != null) {
            rightIcon.setOnClickListener(onClickListener);
        }
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    /**
     * Detaching the icon and nulling the field makes later right-icon setters do nothing and
     * getRightIcon return null.
     */
    public void removeRightIcon() {
        if (rightIcon != null) {
            addLayout.removeView(rightIcon);
            rightIcon = null;
        }
    }
}
