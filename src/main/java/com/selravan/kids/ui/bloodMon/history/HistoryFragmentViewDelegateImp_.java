/*
 * Extends the history view delegate so it binds the history page's views into inherited fields and
 * wires four click handlers to previousDay, nextDay, clickToday and clickDateLayout. Construction
 * stores the context and registers on whichever OnViewChangedNotifier is current. Later, when that
 * notifier fires, onViewChanged looks views up through the HasViews it is given and finally calls
 * afterViews. So an instance must be built while the host's notifier is current, and it can only
 * be notified after the host's view exists.
 */
package com.selravan.kids.ui.bloodMon.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selravan.kids.baseNew.BaseActivity;
import com.selravan.kids.R;
import com.selravan.kids.view.MyCalendarView;
import com.selravan.kids.view.MyLineChart;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HistoryFragmentViewDelegateImp_
    extends HistoryFragmentViewDelegateImp
    implements OnViewChangedListener
{

    /**
     * The raw context as passed in. The inherited context field receives it only when it is a
     * BaseActivity.
     */
    private Context context_;

    private HistoryFragmentViewDelegateImp_(Context context) {
        // context_ must be set before init_, which tests it and may log its class name. The
        // context must not be null, because the warning branch calls getClass on it.
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new instance. It registers on the notifier that is current at that
     * moment, which is the hosting fragment's while the fragment runs its init_.
     */
    public static HistoryFragmentViewDelegateImp_ getInstance_(Context context) {
        return new HistoryFragmentViewDelegateImp_(context);
    }

    /**
     * context is set only when the context is a baseNew.BaseActivity; otherwise it stays null.
     */
    private void init_() {
        // Registration runs on every init_, so rebind registers this same instance again on
        // whatever notifier is current at that moment.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        if (context_ instanceof BaseActivity) {
            context = ((BaseActivity) context_);
        } else {
            Log.w("HistoryFragmentViewDel", ("Due to Context class "+ context_.getClass().getSimpleName())+", the @RootContext BaseActivity won't be populated");
        }
    }

    /**
     * Replaces the stored context and runs init_ again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Binds the views, attaches the click handlers to the views that were found, and runs
     * afterViews last so it sees bound fields.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups go through hasViews, so under HistoryFragment_ they search the fragment's
        // content view. An id missing from that layout yields null. dateLayout, listLayout and
        // pressureLine are assigned without a cast, so their types are the base-class field types.
        this.dateLayout = hasViews.internalFindViewById(R.id.heart_blood_history_frag_date_layout);
        this.chartLeftText = ((TextView) hasViews.internalFindViewById(R.id.heart_blood_history_frag_chart_left_text));
        this.listLayout = hasViews.internalFindViewById(R.id.heart_blood_history_frag_list_layout);
        this.heartTitle = ((LinearLayout) hasViews.internalFindViewById(R.id.heart_blood_history_frag_heart_title));
        this.pressureTitle = ((LinearLayout) hasViews.internalFindViewById(R.id.heart_blood_history_frag_pressure_title));
        this.pressureLine = hasViews.internalFindViewById(R.id.heart_blood_history_frag_pressure_line);
        this.oxygenTitle = ((LinearLayout) hasViews.internalFindViewById(R.id.heart_blood_history_frag_oxygen_title));
        this.locus_pre_btn = ((TextView) hasViews.internalFindViewById(R.id.locus_pre_btn));
        this.locus_next_btn = ((TextView) hasViews.internalFindViewById(R.id.locus_next_btn));
        this.today_tv = ((TextView) hasViews.internalFindViewById(R.id.today_tv));
        this.mCalendarView = ((MyCalendarView) hasViews.internalFindViewById(R.id.heart_blood_history_frag_calendar_view));
        this.mChart = ((MyLineChart) hasViews.internalFindViewById(R.id.heart_blood_history_frag_chart));
        this.recyclerLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.heart_blood_history_frag_recycler_layout));
        this.mRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.heart_blood_history_frag_recycler_view));
        this.nullData = ((TextView) hasViews.internalFindViewById(R.id.heart_blood_history_frag_null_data));
        // The null checks let binding finish when a layout lacks a button. That field stays null,
        // and no handler is attached for it.
        if (this.locus_pre_btn!= null) {
            this.locus_pre_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each handler calls through the outer instance, so the base-class method, or
                    // any override of it, runs at click time.
                    HistoryFragmentViewDelegateImp_.this.previousDay();
                }
            });
        }
        if (this.locus_next_btn!= null) {
            this.locus_next_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HistoryFragmentViewDelegateImp_.this.nextDay();
                }
            });
        }
        if (this.today_tv!= null) {
            this.today_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HistoryFragmentViewDelegateImp_.this.clickToday();
                }
            });
        }
        if (this.dateLayout!= null) {
            this.dateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HistoryFragmentViewDelegateImp_.this.clickDateLayout();
                }
            });
        }
        afterViews();
    }

}
