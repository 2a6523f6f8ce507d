package com.selravan.kids.view;

import android.view.View;

/**
 * Row clicks of a RecyclerView adapter: the row's view and its adapter position.
 */
public interface OnAdapterItemClickListener {
    void onItemClick(View view, int position);
}
