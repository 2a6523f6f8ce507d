/*
 * Shows every terminal icon except the selected one in a RecyclerView. images holds the full list.
 * setSelectedItem builds imagesCopy without the given position and refreshes the list, and binding
 * and counting read only imagesCopy, so nothing is shown until setSelectedItem has been called.
 */
package com.selravan.kids.mvp.reai;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.bean.TerminalIcon;
import com.selravan.kids.config.ImageUriFactory;
import com.selravan.kids.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class TerminalHeaderAdapter extends RecyclerView.Adapter<TerminalHeaderAdapter.ViewHolder> {
    /**copy of images, will be changed*/
    List<TerminalIcon> imagesCopy;
    /**origin images*/
    List<TerminalIcon> images;
    LayoutInflater inflater;

    public TerminalHeaderAdapter(LayoutInflater inflater, List<TerminalIcon> images) {
        this.inflater = inflater;
        this.images = images;
    }

    /**
     * Only stores the list; the shown items change at the next setSelectedItem call, which
     * rebuilds imagesCopy from it.
     */
    public void changeImages(List<TerminalIcon> data) {
        this.images = data;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_reai_terminal, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions index imagesCopy, so they are shifted by one past the selected item compared
        // with images.
        TerminalIcon icon = imagesCopy.get(position);
        Uri uri = ImageUriFactory.getFileUri(icon.imagePath);
        holder.simpleDraweeView.setImageURI(uri);
        holder.name_tv.setText(icon.terminalName);
    }

    @Override
    public int getItemCount() {
        // Zero before the first setSelectedItem call, so no holders are bound while imagesCopy is
        // null.
        return imagesCopy == null ? 0 : imagesCopy.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView simpleDraweeView;
        public TextView name_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.header_iv);
            name_tv = (TextView) itemView.findViewById(R.id.name_tv);
        }
    }

    /**
     * images must not be null. With four images and position 1, imagesCopy holds items 0, 2 and 3;
     * a position outside the list copies all of them.
     */
    public void setSelectedItem(int position) {
        imagesCopy = new ArrayList<>();
        int size = images.size();
        for (int i = 0; i < size; i++) {
            if (i == position) continue;
            imagesCopy.add(images.get(i));
        }
        notifyDataSetChanged();
    }
}
