/*
 * Holds one shared set of badge appearance settings: pixel sizes converted from dp through the
 * display metrics of the application context, text and panel colors, a drag flag and a touch
 * style. getInstance(Context) creates it once under a class lock and, on every later call,
 * replaces the stored context. getInstance(BadgeView) only creates. Each size getter recomputes
 * its dp default when the stored value is zero or less and a context is present. So a config built
 * with a null context fills in its sizes once a context is set.
 */
package cn.brinobex.product.ui.badge;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * 文本徽章配置文件<br/>
 * <br/>
 * 注 意 再 次 用 到 这 里 的 数 据 时 ， 要 确 保 数 据 是 否 变 动， 要 重 新 设 置 属 性 的 值 !
 * 
 */
public class BadgeConfig {
	private static BadgeConfig badgeConfig = null;
	private final int DEF_TEXT_SIZE = 14;
	private final int DEF_PADDING_SIZE = 5;
	private final int TOUCH_MOVE_MAX_SIZE_DP = 160;
	private Context context = null;
	private int textSize = 0;// 文本大小
	private int touchMoveMax = 0;// 滑动拉动到消失的距离
	private int padding = 0;// 距离上下边框的空边距离
	private int textColor = Color.WHITE;// 文本颜色
	private int panelColor = Color.rgb(232, 78, 64);// 边框颜色
	private boolean isAllowDrag = true;// 是否允许拖动
	private int touchStyle = 1;

	private BadgeConfig(Context context) {
		this.context = context;
		if (context == null) {
			return;
		}
		// The cast truncates the pixel value: at density 2.0, 14dp becomes 28px; at 1.5, 5dp gives
		// 7.5 and becomes 7.
		textSize = (int) dpTopx(context, DEF_TEXT_SIZE);
		touchMoveMax = (int) dpTopx(context, TOUCH_MOVE_MAX_SIZE_DP);
		padding = (int) dpTopx(context, DEF_PADDING_SIZE);
	}

	/**
	 * 再次用到这里的数据时，要确保数据是否变动，要重新设置属性的值<br/>
	 * <br/>
	 * 加锁存在的问题：单例在第一次使用的时候，如果是在多线程中，可能会对于第一次传过来的值可能会因为没有设置，而无法及时设置<br/>
	 */
	public static BadgeConfig getInstance(Context context) {
		if (badgeConfig == null) {
			synchronized (BadgeConfig.class) {
				// The check is repeated inside the lock so that two threads which both passed the
				// first check still create only one instance.
				if (badgeConfig == null) {
					// 如果此时的context为空，可能等一下的使用方法中也不会再获取！！！！个人感觉一开始的长度到时间一般都会变换！！！
					badgeConfig = new BadgeConfig(context == null ? null : context.getApplicationContext());
				}
			}
		} else {
			// Stored sizes that are already positive are kept; the new context is only used by the
			// getters when a size is zero or less.
			badgeConfig.setContext(context == null ? null : context.getApplicationContext());
		}
		return badgeConfig;
	}

	/**
	 * 使用View作为一个上下文
	 */
	public static BadgeConfig getInstance(BadgeView view) {
		if (badgeConfig == null) {
			synchronized (BadgeConfig.class) {
				if (badgeConfig == null) {
					// The view must not be null, and unlike the Context overload an existing
					// instance keeps its old context.
					badgeConfig = new BadgeConfig(view.getContext().getApplicationContext());
				}
			}
		}
		return badgeConfig;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int getTextSize() {
		// The setters reject only negative values, so setting 0 makes the next get fall back to
		// the dp default.
		if (textSize <= 0 && context != null) {
			textSize = (int) dpTopx(context, DEF_TEXT_SIZE);
		}
		return textSize;
	}

	public void setTextSize(int textSize) {
		if (textSize < 0) {
			return;
		}
		this.textSize = textSize;
	}

	public int getTouchMoveMax() {
		if (touchMoveMax <= 0 && context != null) {
			touchMoveMax = (int) dpTopx(context, TOUCH_MOVE_MAX_SIZE_DP);
		}
		return touchMoveMax;
	}

	public void setTouchMoveMax(int touchMoveMax) {
		if (touchMoveMax < 0) {
			return;
		}
		this.touchMoveMax = touchMoveMax;
	}

	public int getPadding() {
		if (padding <= 0 && context != null) {
			padding = (int) dpTopx(context, DEF_PADDING_SIZE);
		}
		return padding;
	}

	public void setPadding(int padding) {
		if (padding < 0) {
			return;
		}
		this.padding = padding;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getPanelColor() {
		return panelColor;
	}

	public void setPanelColor(int panelColor) {
		this.panelColor = panelColor;
	}

	public boolean isAllowDrag() {
		return isAllowDrag;
	}

	public void setAllowDrag(boolean isAllowDrag) {
		this.isAllowDrag = isAllowDrag;
	}

	public int getTouchStyle() {
		return touchStyle;
	}

	public void setTouchStyle(int touchStyle) {
		this.touchStyle = touchStyle;
	}

	/**
	 * Scales dpValue by the screen density of the context's resources.
	 */
	private float dpTopx(Context context, int dpValue) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources()
				.getDisplayMetrics());
	}
}
