/*
 * Shows HeartRate readings in a RecyclerView, one heart_rate_layout row each, with the value, the
 * time without its last part, and the type text. Rows are inflated with the context given to the
 * constructor. Each ViewHolder gets its three TextViews through ButterKnife.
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
import com.selravan.kids.bean.HeartRate;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists heart rate (or blood oxygen) readings: value, time and type.
 */
public class HeartAdapter extends RecyclerView.Adapter<HeartAdapter.ViewHolder> {

    /**
     * The constructor replaces this empty list with its argument, which may be null; getItemCount
     * then reports zero.
     */
    private List<HeartRate> list = new ArrayList<>();
    private Context context;

    public HeartAdapter(Context context, List<HeartRate> list) {
        this.context = context;
        // Stores the caller's list itself, so notifyDataSetChanged shows its new content.
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.heart_rate_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HeartRate heartRate = list.get(position);
        holder.value.setText(String.valueOf(heartRate.getValue()));
        // "08:30:15" shows as "08:30", as in BloodAdapter; a time without a colon shows whole.
        String time = heartRate.getTime() == null ? "" : heartRate.getTime();
        // Cuts at the last colon only, so "08:30" would become "08"; a colon at index 0 leaves the
        // text whole.
        holder.time.setText(time.lastIndexOf(":") > 0 ? time.substring(0, time.lastIndexOf(":")) : time);
        holder.showType.setText(heartRate.getTypeStr());
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.heart_rate_layout_text_1)
        public TextView value;
        @BindView(R.id.heart_rate_layout_text_2)
        public TextView time;
        @BindView(R.id.heart_rate_layout_text_3)
        public TextView showType;

        public ViewHolder(View view) {
            super(view);
            // Runs the binding that fills the three fields before onBindViewHolder uses them.
            ButterKnife.bind(this, view);
        }
    }
}
