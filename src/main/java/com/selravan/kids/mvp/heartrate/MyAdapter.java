/*
 * Shows heart-rate history rows in a RecyclerView, each with a measurement type label, a time and
 * a reading. The label and the reading are colored by type and by value range. setData swaps in a
 * list and redraws all rows.
 */
package com.selravan.kids.mvp.heartrate;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.network.socket.response.HeartRateQueryResult;

import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
    Context context;
    /**
     * Stays null until setData is called; getItemCount treats null as an empty list.
     */
    List<HeartRateQueryResult.Result> resultList;

    public MyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.heart_rate_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HeartRateQueryResult.Result result = resultList.get(position);
        String type = "";
        //0：周期，1：主动，2：远程
        if ("0".equals(result.type)) {
            type = "周期";
            holder.type_tv.setTextColor(Color.parseColor("#777777"));
        } else if ("1".equals(result.type)) {
            type = "主动";
            holder.type_tv.setTextColor(Color.parseColor("#4fd9be"));
        } else if ("2".equals(result.type)) {
            type = "远程";
            holder.type_tv.setTextColor(Color.parseColor("#4fd9be"));
        } else if ("SOS".equals(result.type)) {
            type = "SOS";
            holder.type_tv.setTextColor(Color.parseColor("#ff0000"));
        }

        //60~90正常，低于60偏低，高于90偏高
        float heart = Float.parseFloat(result.heartrate);
        // Float.parseFloat throws on a null or non-numeric reading. The bounds count as normal, so
        // "59.5" is low, "60" and "90" are normal, and "90.1" is high.
        if (heart < 60) {
            holder.heart_rate_tv.setTextColor(Color.parseColor("#30ff00"));
        } else if (heart > 90) {
            holder.heart_rate_tv.setTextColor(Color.parseColor("#ff0000"));
        } else {
            holder.heart_rate_tv.setTextColor(Color.parseColor("#777777"));
        }

        holder.type_tv.setText(type);
        holder.time_tv.setText(result.time);
        holder.heart_rate_tv.setText(result.heartrate);
    }

    @Override
    public int getItemCount() {
        return resultList == null ? 0 : resultList.size();
    }

    /**
     * Keeps the caller's list reference. Later changes to that list show up only after another
     * setData or notify call.
     */
    public void setData(List<HeartRateQueryResult.Result> resultList) {
        this.resultList = resultList;
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView heart_rate_tv, time_tv, type_tv;

        public MyViewHolder(View view) {
            super(view);
            heart_rate_tv = (TextView) view.findViewById(R.id.heart_rate_tv);
            time_tv = (TextView) view.findViewById(R.id.time_tv);
            type_tv = (TextView) view.findViewById(R.id.type_tv);
        }
    }
}
