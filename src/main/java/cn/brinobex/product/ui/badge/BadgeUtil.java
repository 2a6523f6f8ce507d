/*
 * Static geometry helpers for badges drawn as circles inside square Rects; they share no state.
 * getRoundPoints gives the ends of the target circle's diameter perpendicular to the line joining
 * the two circle centers. The distance methods measure center spacing, truncated to int.
 * intersection tests two segments by bounding-box rejection and then a cross-product straddle
 * test. exchangePointF swaps a two-point pair.
 */
package cn.brinobex.product.ui.badge;

import android.graphics.PointF;
import android.graphics.Rect;

import cn.brinobex.product.util.Plog;

/**
 * 公式计算
 */
public class BadgeUtil {

	/**
	 * 计算与两圆心连线垂直的直径在目标圆上的两个端点坐标<br/>
	 * 
	 * @param target
	 *            目标图形
	 * @param referCircle
	 *            参照圆形
	 * @return 长度为2的PointF集合，有可能都是负数
	 *         <br/>
	 *         第一个为x坐标值大的，第二个为x坐标值小的
	 *         <br/>
	 *         如果失败都集合都为0即第一个为new PointF(0, 0)，第二个为new PointF(0, 0)
	 */
	public static PointF[] getRoundPoints(Rect target, Rect referCircle) {
		// Two origin points form the failure result, returned for null or non-square input.
		PointF[] res = new PointF[] { new PointF(0, 0), new PointF(0, 0) };
		if (target == null || referCircle == null) {
			return res;
		}
		// Only squares are treated as circles, since the radius is taken from the width alone.
		if (target.width() != target.height() || referCircle.width() != referCircle.height()) {
			Plog.i("targetRect.width()=" + target.width());
			Plog.i("referToRect.width()=" + referCircle.width());
			return res;
		}
		// Example: target center (0,0) and reference center (10,10) give slope 1 and perpendicular
		// slope -1; atan gives -π/4, so with r=10 the points are about (7.07,-7.07) and
		// (-7.07,7.07).
		float linekb = (referCircle.centerY() - target.centerY()) /
				(float) (referCircle.centerX() - target.centerX());// 连线的斜率值，以此确定交点的方位
		float notLineK = -1 / linekb;// 与连接线垂直的斜率
		int r = target.width() / 2;// 半径
		int centerx = target.centerX();
		int centery = target.centerY();
		float arc = (float) Math.atan(notLineK);// 弧度[-π/2~π/2]
		// 根据功能来计算在园中的两点，确定的两点所在已经在园中
		float pointX = (float) (r * Math.cos(arc));
		float pointY = (float) (r * Math.sin(arc));
		// 同上算出同个的扇形坐标
		res[0] = new PointF(centerx + pointX, centery + pointY);
		res[1] = new PointF(centerx - pointX, centery - pointY);
		return res;
	}

	/**
	 * 获取两点的距离
	 */
	public static int rectCenterDistance(Rect rect1, Rect rect2) {
		if (rect1 != null && rect2 != null) {
			return rectDistance(rect1.centerX(), rect1.centerY(), rect2.centerX(), rect2.centerY());
		}
		return 0;
	}

	/**
	 * 计算两点的间距
	 */
	public static int rectDistance(int x1, int y1, int x2, int y2) {
		int xDistance = Math.abs(x1 - x2);
		int yDistance = Math.abs(y1 - y2);
		// Example: (0,0) and (3,4) give 5; non-integer distances are truncated.
		return (int) Math.sqrt(Math.pow(xDistance, 2) + Math.pow(yDistance, 2));
	}

	/**
	 * 判断线段AB和线段CD是否相交(视觉上是否穿插)
	 * 
	 * @param linePointF1
	 *            长度为两个元素的集合
	 * @param linePointF2
	 *            长度为两个元素的集合
	 * @return true表示相交，false表示不相交
	 */
	public static boolean intersection(PointF[] linePointF1, PointF[] linePointF2) {
		if (linePointF1 != null && linePointF2 != null &&
				linePointF1.length == 2 && linePointF2.length == 2) {

			return intersection(linePointF1[0].x, linePointF1[0].y, linePointF1[1].x,
					linePointF1[1].y, linePointF2[0].x, linePointF2[0].y,
					linePointF2[1].x, linePointF2[1].y);
		} else {
			return false;
		}
	}

	/**
	 * 判断线段AB和线段CD是否相交(视觉上是否穿插)
	 * 
	 * @param ax
	 *            (ax,ay)到(bx,by)的第一条线段
	 * @param cx
	 *            (cx,cy)到(dx,dy)的第二条线段
	 */
	public static boolean intersection(float ax, float ay, float bx, float by, float cx,
			float cy, float dx, float dy) {
		// 快速排斥：两线段的外接矩形不相交则线段不相交
		if (Math.max(ax, bx) < Math.min(cx, dx) || Math.max(ay, by) < Math.min(cy, dy)
				|| Math.max(cx, dx) < Math.min(ax, bx) || Math.max(cy, dy) < Math.min(ay, by)) {
			return false;
		}
		// 跨立实验:是否跨立
		if ((((ax - cx) * (dy - cy) - (ay - cy) * (dx - cx)) *
				((bx - cx) * (dy - cy) - (by - cy) * (dx - cx)) > 0)
				||
				(((cx - ax) * (by - ay) - (cy - ay) * (bx - ax)) *
						((dx - ax) * (by - ay) - (dy - ay) * (bx - ax)) > 0)) {
			return false;
		}
		return true;
	}

	/**
	 * 交换pointF的位置
	 */
	public static PointF[] exchangePointF(PointF[] pointF) {
		if (pointF != null && pointF.length == 2) {
			// A new array is returned, holding the same PointF objects in swapped order.
			return new PointF[] { pointF[1], pointF[0] };
		} else {
			// Null input and arrays not of length 2 are returned unchanged.
			return pointF;
		}
	}

}
