/*
 * Supplies ViewPager pages that each show one TerminalIcon image, and keeps the live page view for
 * each position so other code can scale it. mViews has one slot per icon: instantiateItem fills a
 * slot, destroyItem empties it, and getViewAt reads it. Taps and long presses on a page go through
 * a per-page Listener to the one ItemClickListener, if one is set. setData replaces the icons and
 * slots and makes every page be rebuilt.
 */
package com.selravan.kids.mvp.reai;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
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

public class HeaderAdapter extends PagerAdapter {
    private List<TerminalIcon> icons;
    private ItemClickListener itemClickListener;
    /**
     * One slot per icon, holding the page view while it exists and null otherwise, so
     * instantiateItem can store a view by its position.
     */
    private List<View> mViews;

    public HeaderAdapter(List<TerminalIcon> icons) {
        this.icons = icons;
        mViews = new ArrayList<>();
        if (icons != null) {
            for (int i = 0; i < icons.size(); i++) {
                // Pre-filled with null so that set(position, view) works for any position below
                // icons.size(); set on an empty list would throw.
                mViews.add(null);
            }
        }
    }

    /*
        clear origin data, and create new mViews
     */
    public void setData(List<TerminalIcon> icons) {
        this.icons = icons;
        mViews = new ArrayList<>();
        if (icons != null) {
            for (int i = 0; i < icons.size(); i++) {
                mViews.add(null);
            }
        }
        // Because getItemPosition returns POSITION_NONE, this makes the ViewPager destroy and
        // recreate every page for the new icons.
        notifyDataSetChanged();
    }

    /**
     * Returns null when the position is past the slots or its page is not created at the moment,
     * so callers must check for null. A negative position throws.
     */
    public View getViewAt(int position) {
        if (position < mViews.size()) {
            return mViews.get(position);
        } else {
            return null;
        }

    }

    @Override
    public int getCount() {
        return icons == null ? 0 : icons.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone is what lets notifyDataSetChanged in setData rebuild all
        // pages rather than keep views of the old icons.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    // the first created page starts enlarged
    private boolean isFirst = true;
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.terminal_header, container, false);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.header_iv);
        TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
        // The position must be below icons.size(); the image comes from the icon's file path.
        Uri uri = ImageUriFactory.getFileUri(icons.get(position).imagePath);
        simpleDraweeView.setImageURI(uri);
        // Only the first page this adapter instance creates gets the 1.4 scale, the same scale
        // ShadowTransformer gives the selected page. setData does not reset isFirst.
        if (isFirst) {
            isFirst = false;
            view.setScaleX(1.4f);
            view.setScaleY(1.4f);
        }
        // Each page gets its own Listener that remembers its position, so clicks report the page
        // index and not the view.
        Listener listener = new Listener(position);
        view.setOnClickListener(listener);
        view.setOnLongClickListener(listener);
        view.setTag(simpleDraweeView);
        // Records the live view so getViewAt can return it while the page is scrolled or selected.
        mViews.set(position, view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Pages of replaced data may have no slot in mViews, so clearing the slot is skipped.
        if (position >= mViews.size()) {

        } else {
            mViews.set(position, null);
        }
    }

    /**
     * Forwards both click kinds to the adapter with the stored position; the adapter then checks
     * for a listener.
     */
    class Listener implements View.OnClickListener, View.OnLongClickListener {

        int position;

        public Listener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            HeaderAdapter.this.onItemClick(position);
        }

        @Override
        public boolean onLongClick(View view) {
            HeaderAdapter.this.onItemLongClick(position);
            // Returning true consumes the long press, so Android does not also deliver a normal
            // click for it.
            return true;
        }
    }

    public void onItemClick(int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    public void onItemLongClick(int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemLongClick(position);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }
}
