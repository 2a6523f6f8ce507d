/*
 * Shows blood pressure readings in a RecyclerView, one row per reading: the low and high values, a
 * shortened time and a type label. The nested ViewHolder binds its views through ButterKnife and
 * reports taps on a row, with its adapter position, to an optional OnAdapterItemClickListener.
 * updateList replaces the contents in place and redraws every row.
 */
package com.selravan.kids.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selravan.kids.R;
import com.selravan.kids.bean.BloodPressure;
import com.selravan.kids.view.OnAdapterItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class BloodAdapter extends RecyclerView.Adapter<BloodAdapter.ViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list object itself, so later
     * changes through updateList or getList affect that same object.
     */
    private List<BloodPressure> list = new ArrayList<>();
    private Context context;
    private OnAdapterItemClickListener mItemClickListener = null;

    public BloodAdapter(Context context, List<BloodPressure> list) {
        this.context = context;
        this.list = list;
    }

    public List<BloodPressure> getList() {
        return list;
    }

    public void setItemClickListener(OnAdapterItemClickListener listener) {
        mItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.blood_pressure_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BloodPressure bloodPressure = list.get(position);
        if (holder != null) {
            holder.showLow.setText(String.valueOf(bloodPressure.getLow()));
            holder.showHigh.setText(String.valueOf(bloodPressure.getHigh()));
            // Cuts the text at its last colon, so "12:30:45" shows as "12:30"; a time with no
            // colon gives index -1, and substring then throws StringIndexOutOfBoundsException.
            holder.time.setText(bloodPressure.getTime().substring(0, bloodPressure.getTime().lastIndexOf(":")));
            holder.showType.setText(bloodPressure.getTypeStr());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, and stable ids are not enabled, so they give RecyclerView no
        // identity across changes.
        return position;
    }

    /**
     * Refills the existing list rather than replacing it. If the argument is that same list
     * object, clear empties it before addAll, and no rows remain; a null argument makes addAll
     * throw NullPointerException.
     */
    public void updateList(List<BloodPressure> list) {
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.blood_pressure_layout_text_1)
        public TextView showLow;
        @BindView(R.id.blood_pressure_layout_text_2)
        public TextView showHigh;
        @BindView(R.id.blood_pressure_layout_text_3)
        public TextView time;
        @BindView(R.id.blood_pressure_layout_text_4)
        public TextView showType;

        public ViewHolder(View view) {
            super(view);
            // Binding must happen before the click listener is set and before any bind call
            // touches the four TextView fields.
            ButterKnife.bind(this, view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so a listener set after rows exist
                    // still receives their clicks.
                    if (mItemClickListener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while an update
                        // is pending, and that value is passed on unchanged.
                        mItemClickListener.onItemClick(itemView, ViewHolder.this.getAdapterPosition());
                    }
                }
            });
        }
    }
}
