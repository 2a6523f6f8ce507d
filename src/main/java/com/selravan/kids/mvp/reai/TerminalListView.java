/*
 * A dropdown panel that slides a terminal list in from above and hides it again. init inflates the
 * content layout into a narrow column, wires a RecyclerView to a vertical LinearLayoutManager, and
 * makes a click on this outer layout call hide(). show() toggles the panel with a translationY
 * animation and remembers the TextView it was given. hide() closes at once, notifies the listener
 * and makes that TextView visible again. setItemCount sizes the list to at most three rows, and
 * old() and child() only swap background drawables.
 */
package com.selravan.kids.mvp.reai;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.view.RecyclerItemClickListener;

import common.utils.DensityUtil;
import common.utils.MyLogger;

public class TerminalListView extends LinearLayout {

    private View contentView;
    private RecyclerView recyclerView;
    private View topIndicator;

    private LinearLayoutManager linearLayoutManager;
    private int itemHeight;
    private int itemCount;
    private View bottomIndicator;
    private int padding;
    private View middle_rl;
    private TextView selected_terminal_name_tv;
    private int slideDistance;
    /**
     * Called from hide() before the visibility changes; when null, hiding proceeds without
     * notification.
     */
    TerminalListHideListener hideListener;
    /**
     * Logical open state toggled by show(). It is cleared before the slide-up animation ends, so
     * that animation's end callback can tell whether the panel was reopened meanwhile.
     */
    boolean isvisiable = false;
    /**
     * TextView last passed to show(). hide() makes it visible again, and stays null-safe until
     * show() is first called.
     */
    private TextView tv;

    public void setTerminalListHideListener(TerminalListHideListener terminalListHideListener) {
        this.hideListener = terminalListHideListener;
    }

    public interface TerminalListHideListener {
        void hide();
    }

    public TerminalListView(Context context) {
        this(context, null);
    }

    public TerminalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TerminalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // The panel stays hidden until the first show() call.
        setVisibility(INVISIBLE);

        setPadding(0, 0, 0, 0);
        // Pixel sizes: itemHeight is one row and also the content column width, padding is added
        // to the list height, and slideDistance is the reference height for animation duration.
        itemHeight = DensityUtil.dip2px(context, 70);
        padding = DensityUtil.dip2px(context, 16);
        slideDistance = DensityUtil.dip2px(context, 300);

        contentView = inflate(context, R.layout.reai_terminallist, null);
        LayoutParams layoutParams = new LayoutParams(itemHeight, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DensityUtil.dip2px(context, 20);
        addView(contentView, layoutParams);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getChildCount() == 0) {
                    return;
                }
                // A first row whose top is above zero means rows are scrolled off the top, so the
                // top indicator is shown.
                if (recyclerView.getChildAt(0).getY() < 0) {
                    topIndicator.setVisibility(VISIBLE);
                } else {
                    topIndicator.setVisibility(INVISIBLE);
                }
                float y = recyclerView.getChildAt(recyclerView.getChildCount() - 1).getY();
                if (itemHeight + y + 3 > recyclerView.getHeight()
                        || itemHeight + y + 3 == recyclerView.getHeight()) {
                }
            }
        });

        topIndicator = contentView.findViewById(R.id.top_indicator);
        bottomIndicator = contentView.findViewById(R.id.bottom_indicator);
        selected_terminal_name_tv = (TextView) contentView.findViewById(R.id.selected_terminal_name_tv);
        middle_rl = contentView.findViewById(R.id.middle_rl);
        // Clicks that reach this outer layout rather than the content close the panel.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
    }

    /**
     * This toggles: a call while visible slides the content back up and hides it. Duration scales
     * with content height, so a height equal to slideDistance gives 1200 ms and half that height gives 600
     * ms.
     */
    public void show(TextView tv) {
        this.tv = tv;
        if (isvisiable) {
            float height = contentView.getHeight();
            ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationY", 0, -height);
            animator.setDuration((long) (height / slideDistance * 1200));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // show() may have been called again during the slide-up and set the flag back
                    // to true. Without this check the reopened panel would be made invisible when
                    // the old animation ends.
                    if (!isvisiable) {
                        setVisibility(INVISIBLE);
                    }
                }
            });
            animator.start();
            // Cleared right away rather than at animation end, so a second call during the
            // slide-up takes the opening branch.
            isvisiable = false;
        } else {
            float height = contentView.getHeight();
            // Slides from one content height above back to zero. If the content is not laid out
            // yet, getHeight() is 0, so the duration is 0 and the panel simply appears.
            ObjectAnimator.ofFloat(contentView, "translationY", -height, 0).setDuration((long) (height / slideDistance * 1200)).start();
            setVisibility(VISIBLE);
            isvisiable = true;
        }
    }

    public void hide() {
        MyLogger.kLog().i("=======================================隐藏列表");
        if (hideListener != null) {
            hideListener.hide();
        }
        // Unlike the closing branch of show(), this path skips the animation and becomes invisible
        // immediately.
        isvisiable = false;
        setVisibility(INVISIBLE);
        if (tv != null) {
            tv.setVisibility(VISIBLE);
        }
    }


    public void setAdapter(TerminalHeaderAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setOnItemClickListener(RecyclerItemClickListener.OnItemClickListener onItemClickListener) {
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, onItemClickListener));
    }

    public void setOnAddTerminalListener(OnClickListener onAddTerminalListener) {
    }

    /**
     * The list shows one row fewer than the count passed, capped at three. For example, 5 gives 3
     * rows (3 × itemHeight + padding), 2 gives 1 row, and 1 gives 0 rows, which leaves only the
     * padding and hides middle_rl.
     */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount - 1;
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        layoutParams.height = itemHeight * (itemCount - 1 > 3 ? 3 : itemCount - 1) + padding;
        // The list is resized from its top, so the "rows above" indicator is reset until the next
        // scroll event.
        topIndicator.setVisibility(INVISIBLE);
        recyclerView.setLayoutParams(layoutParams);
        middle_rl.setVisibility(itemCount - 1 == 0 ? GONE : VISIBLE);
    }

    /**
     * Swaps the header and list backgrounds to the "old" drawables; child() switches them back.
     */
    public void old() {
        selected_terminal_name_tv.setBackgroundResource(R.drawable.reai_terminallist_top_old);
        recyclerView.setBackgroundResource(R.drawable.bg_reai_terminallist_old);
    }

    public void child() {
        selected_terminal_name_tv.setBackgroundResource(R.drawable.reai_terminallist_top);
        recyclerView.setBackgroundResource(R.drawable.bg_reai_terminallist);
    }
}
