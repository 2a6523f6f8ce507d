/*
 * Static helpers that change a view's visibility, size, margins and padding, and report whether
 * its content is scrolled to the top or bottom. Each method accepts a null view and then does
 * nothing or returns true. Size and margin changes go through setLayoutParams so the view is laid
 * out again.
 */
package cn.brinobex.product.util;

import android.view.View;
import android.view.ViewGroup;

import cn.brinobex.product.ui.refreshLoad.RefreshLoadChildImp;

/**
 * 控件工具: 显示隐藏、宽高、边距、滚动位置
 */
public class ProductUiUtil {

    public static void visible(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void gone(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 设置宽高 ( px 或 MATCH_PARENT / WRAP_CONTENT ), 没有 LayoutParams 时新建一个
     */
    public static void setViewWidthHeight(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // The new params are plain ViewGroup.LayoutParams, with no margin fields.
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        // Setting the params back is needed even when they were edited in place, since this call
        // requests a new layout.
        view.setLayoutParams(params);
    }

    /**
     * 设置高度, 宽度不变 ( 没有 LayoutParams 时宽度为 WRAP_CONTENT )
     */
    public static void setViewHeight(View view, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        } else {
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /**
     * 四边外边距, 只对 MarginLayoutParams 有效
     */
    public static void setViewMargin(View view, int margin) {
        // Does nothing when params are null or of a type without margins, such as the plain
        // ViewGroup.LayoutParams that setViewWidthHeight creates.
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(margin, margin, margin, margin);
            view.setLayoutParams(params);
        }
    }

    /**
     * 右外边距, 只对 MarginLayoutParams 有效
     */
    public static void setViewMarginRight(View view, int marginRight) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Only the right margin changes; the other three stay.
            params.rightMargin = marginRight;
            view.setLayoutParams(params);
        }
    }

    /**
     * 左右内边距, 上下不变
     */
    public static void setViewPaddingHorizontal(View view, int padding) {
        if (view != null) {
            view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
        }
    }

    /**
     * 上下内边距, 左右不变
     */
    public static void setViewPaddingVertical(View view, int padding) {
        if (view != null) {
            view.setPadding(view.getPaddingLeft(), padding, view.getPaddingRight(), padding);
        }
    }

    /**
     * 内容是否已在顶部 ( 不能再向下拉 ); 没有控件时算在顶部
     */
    public static boolean isTop(View view) {
        if (view == null) {
            return true;
        }
        // A child implementing RefreshLoadChildImp decides for itself, ahead of the framework
        // check.
        if (view instanceof RefreshLoadChildImp) {
            return ((RefreshLoadChildImp) view).isTop();
        }
        // canScrollVertically(-1) is true while content can still scroll toward its start, so
        // false means the top is reached; a view that cannot scroll at all counts as both top and
        // bottom.
        return !view.canScrollVertically(-1);
    }

    /**
     * 内容是否已在底部 ( 不能再向上推 ); 没有控件时算在底部
     */
    public static boolean isBottom(View view) {
        if (view == null) {
            return true;
        }
        if (view instanceof RefreshLoadChildImp) {
            return ((RefreshLoadChildImp) view).isBottom();
        }
        // Direction 1 checks for more content below.
        return !view.canScrollVertically(1);
    }
}
