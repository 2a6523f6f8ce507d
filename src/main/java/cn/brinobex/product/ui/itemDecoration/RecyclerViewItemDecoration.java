/*
 * Adds spacing between RecyclerView items laid out by a LinearLayoutManager or GridLayoutManager,
 * and paints that spacing in one colour. Constructors first copy defaults from the shared
 * RecyclerViewItemDecorationConfig instance, then overwrite them with any arguments, then build
 * the Paint. getItemOffsets gives each item a gap on its right and bottom, and sets the outer-edge
 * gaps from the head, foot, left, right and all flags. onDraw then reads those gaps back from the
 * layout manager and fills each one with a rectangle, so setters take effect on the next layout or
 * draw pass.
 */
package cn.brinobex.product.ui.itemDecoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 支持 GridLayoutManager 和 LinearLayoutManager 的分割线
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration{

    /**
     * Holds the shared default settings; it stays null when no instance is available, and then the
     * field initialisers below act as the defaults.
     */
    private RecyclerViewItemDecorationConfig decorationConfig = null;

    /**
    * 分割线大小
    */
    private int decorationSize = 1;

    /**
    * 分割线颜色
    */
    private int decorationColor = Color.TRANSPARENT;

    /**
    * 是否画所有
    */
    private boolean isDrawAll = false;

    /**
    * 是否画顶部
    */
    private boolean isDrawHead = false;

    /**
    * 是否画底部
    */
    private boolean isDrawFoot = false;

    /**
    * 是否画左边
    */
    private boolean isDrawLeft = false;

    /**
    * 是否画右边
    */
    private boolean isDrawRight = false;

    /**
    * 画笔
    */
    private Paint paint = null;

    /**
    * 创建默认配置的RecyclerViewItemDecoration
    */
    public RecyclerViewItemDecoration(){

        defConfig();

        init();
    }

    public RecyclerViewItemDecoration(int decorationSize){

        defConfig();

        this.decorationSize = decorationSize;

        init();
    }

    /**
     * Each constructor runs defConfig before assigning its arguments, so explicit values win over
     * the shared defaults. It runs init last, so the Paint gets the final colour.
     */
    public RecyclerViewItemDecoration(int decorationSize, int decorationColor){

        defConfig();

        this.decorationSize = decorationSize;

        this.decorationColor = decorationColor;

        init();
    }

    public RecyclerViewItemDecoration(int decorationSize, int decorationColor, boolean isDrawAll){

        defConfig();

        this.decorationSize = decorationSize;

        this.decorationColor = decorationColor;

        this.isDrawAll = isDrawAll;

        init();
    }

    public RecyclerViewItemDecoration(int decorationSize, int decorationColor, boolean isDrawHead, boolean isDrawFoot){

        defConfig();

        this.decorationSize = decorationSize;

        this.decorationColor = decorationColor;

        this.isDrawHead = isDrawHead;

        this.isDrawFoot = isDrawFoot;

        init();
    }

    public RecyclerViewItemDecoration(int decorationSize, int decorationColor, boolean isDrawHead, boolean isDrawFoot,boolean isDrawLeft, boolean isDrawRight){

        defConfig();

        this.decorationSize = decorationSize;

        this.decorationColor = decorationColor;

        this.isDrawHead = isDrawHead;

        this.isDrawFoot = isDrawFoot;

        this.isDrawLeft = isDrawLeft;

        this.isDrawRight = isDrawRight;

        init();
    }

    /**
     * Copies every setting from the shared config; a null instance leaves the current field values
     * as they are.
     */
    private void defConfig(){

        //加载默认配置
        decorationConfig = RecyclerViewItemDecorationConfig.getInstance();
        if(decorationConfig == null){

            return;
        }

        decorationSize = decorationConfig.getDecorationSize();
        decorationColor = decorationConfig.getDecorationColor();

        isDrawAll = decorationConfig.isDrawAll();
        isDrawHead = decorationConfig.isDrawHead();
        isDrawFoot = decorationConfig.isDrawFoot();
        isDrawLeft = decorationConfig.isDrawLeft();
        isDrawRight = decorationConfig.isDrawRight();
    }

    private void init(){

        createPaint();
    }

    public int getDecorationSize() {
        return decorationSize;
    }

    /**
     * The new size is only stored here; offsets use it the next time the RecyclerView asks for
     * them.
     */
    public void setDecorationSize(int decorationSize) {
        this.decorationSize = decorationSize;
    }

    public int getDecorationColor() {
        return decorationColor;
    }

    /**
     * Keeps the Paint in step with the new colour, creating it if none exists yet.
     */
    public void setDecorationColor(int decorationColor) {

        this.decorationColor = decorationColor;

        if(paint == null){
            createPaint();
        }else{
            paint.setColor(decorationColor);
        }
    }

    public boolean isDrawAll() {
        return isDrawAll;
    }

    public void setDrawAll(boolean drawAll) {
        isDrawAll = drawAll;
    }

    public boolean isDrawHead() {
        return isDrawHead;
    }

    public void setDrawHead(boolean drawHead) {
        isDrawHead = drawHead;
    }

    public boolean isDrawFoot() {
        return isDrawFoot;
    }

    public void setDrawFoot(boolean drawFoot) {
        isDrawFoot = drawFoot;
    }

    public boolean isDrawLeft() {
        return isDrawLeft;
    }

    public void setDrawLeft(boolean drawLeft) {
        isDrawLeft = drawLeft;
    }

    public boolean isDrawRight() {
        return isDrawRight;
    }

    public void setDrawRight(boolean drawRight) {
        isDrawRight = drawRight;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        super.getItemOffsets(outRect, view, parent, state);


        // With no adapter, or with another kind of layout manager, outRect keeps what super set,
        // so no gap is added.
        if (parent != null && parent.getAdapter() != null) {
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

            if (layoutManager instanceof LinearLayoutManager || layoutManager instanceof GridLayoutManager) {

                int position = parent.getChildAdapterPosition(view);
                // This is the total item count from the state, not the number of attached child
                // views, so the last position is recognised even when other items are off screen.
                int childCount = state.getItemCount();

                // 右侧和底部默认留出间距，作为相邻项之间的分割线
                int left = 0;
                int top = 0;
                int right = decorationSize;
                int bottom = decorationSize;

                if (layoutManager instanceof GridLayoutManager) {

                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    int spanCount = gridLayoutManager.getSpanCount();

                    // Rows are rounded up: 7 items over 3 spans give 7/3 + 1 = 3 rows. Position 5
                    // then has spanIndex 2 and rowIndex 1, making it a last-column item in a
                    // middle row.
                    int rowCount = childCount / spanCount + (childCount % spanCount > 0 ? 1 : 0);

                    int spanIndex = position % spanCount;
                    int rowIndex = position / spanCount;

                    // In a vertical grid, spanIndex picks the left and right edges and rowIndex
                    // the top and bottom ones. Because of the else-if, an item that is both first
                    // and last in a row or column (a single row, or spanCount 1) gets only the
                    // first-edge rule, so its other side keeps decorationSize.
                    if(gridLayoutManager.getOrientation() == RecyclerView.VERTICAL){

                        if(spanIndex == 0){

                            left = isDrawAll || isDrawLeft ? decorationSize : 0;
                        }else if(spanIndex == spanCount - 1){

                            right = isDrawAll || isDrawRight ? decorationSize : 0;
                        }

                        if(rowIndex == 0){

                            top = isDrawAll || isDrawHead ? decorationSize : 0;
                        }else if(rowIndex == rowCount - 1){

                            bottom = isDrawAll || isDrawFoot ? decorationSize : 0;
                        }
                    }else{

                        // In a horizontal grid the rows run along the scroll axis. The head and
                        // foot flags set the left and right gaps, while the first span takes its
                        // top gap from the right flag and the last span its bottom gap from the
                        // left flag.
                        if(rowIndex == 0){

                            left = isDrawAll || isDrawHead ? decorationSize : 0;
                        }else if(rowIndex == rowCount - 1){

                            right = isDrawAll || isDrawFoot ? decorationSize : 0;
                        }

                        if(spanIndex == 0){

                            top = isDrawAll || isDrawRight ? decorationSize : 0;
                        }else if(spanIndex == spanCount - 1){

                            bottom = isDrawAll || isDrawLeft ? decorationSize : 0;
                        }
                    }
                }else {

                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

                    // In a vertical list, only the first item gets the head gap and only the last
                    // gets the foot gap, while every item gets left and right gaps from those
                    // flags. A single-item list matches position 0 first, so its bottom stays
                    // decorationSize.
                    if(linearLayoutManager.getOrientation() == RecyclerView.VERTICAL){

                        if (position == 0) {

                            top = isDrawAll || isDrawHead ? decorationSize : 0;
                        } else if (position == childCount - 1) {

                            bottom = isDrawAll || isDrawFoot ? decorationSize : 0;
                        }

                        left = isDrawAll || isDrawLeft ? decorationSize : 0;
                        right = isDrawAll || isDrawRight ? decorationSize : 0;
                    }else{

                        // In a horizontal list, head and foot become the first item's left gap and
                        // the last item's right gap. For every item, top follows the right flag
                        // and bottom follows the left flag.
                        if (position == 0) {

                            left = isDrawAll || isDrawHead ? decorationSize : 0;
                        } else if (position == childCount - 1) {

                            right = isDrawAll || isDrawFoot ? decorationSize : 0;
                        }

                        bottom = isDrawAll || isDrawLeft ? decorationSize : 0;
                        top = isDrawAll || isDrawRight ? decorationSize : 0;
                    }
                }

                outRect.set(left, top, right, bottom);
            }
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        super.onDraw(canvas, parent, state);

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof LinearLayoutManager || layoutManager instanceof GridLayoutManager) {

            // Padding clipping is turned off on the parent so that gaps drawn over its padding
            // stay visible; the change remains on the RecyclerView after this call.
            boolean isClipToPadding = parent.getClipToPadding();

            if(isClipToPadding){
                parent.setClipToPadding(false);
            }

            if(paint == null){
                createPaint();
            }

            for (int i = 0; i < parent.getChildCount(); i++) {

                View childView = parent.getChildAt(i);

                // These decoration sizes are the total insets from every decoration on the
                // RecyclerView, not just this one.
                int leftSpace = layoutManager.getLeftDecorationWidth(childView);
                int topSpace = layoutManager.getTopDecorationHeight(childView);
                int rightSpace = layoutManager.getRightDecorationWidth(childView);
                int bottomSpace = layoutManager.getBottomDecorationHeight(childView);

                if(leftSpace > 0){

                    // Side strips cover only the child's own height.
                    canvas.drawRect(childView.getLeft() - leftSpace, childView.getTop(), childView.getLeft(), childView.getBottom(), paint);
                }

                if(topSpace > 0){

                    // Top and bottom strips are widened by the side gaps to fill the corners. For
                    // example, a child at left 100 and right 300 with 2 px side gaps gets a strip
                    // from x 98 to 302.
                    canvas.drawRect(childView.getLeft() - leftSpace, childView.getTop() - topSpace, childView.getRight() + rightSpace, childView.getTop(), paint);
                }

                if(rightSpace > 0){

                    canvas.drawRect(childView.getRight(), childView.getTop(), childView.getRight() + rightSpace, childView.getBottom(), paint);
                }

                if(bottomSpace > 0){

                    canvas.drawRect(childView.getLeft() - leftSpace, childView.getBottom(), childView.getRight() + rightSpace, childView.getBottom() + bottomSpace, paint);
                }
            }

        }
    }

    /**
     * Reuses an existing Paint, so repeated calls only refresh anti-aliasing and colour.
     */
    private void createPaint(){

        if(paint == null){

            paint = new Paint();
        }

        paint.setAntiAlias(true);
        paint.setColor(decorationColor);
    }
}
