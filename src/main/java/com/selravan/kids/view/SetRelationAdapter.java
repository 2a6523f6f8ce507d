/*
 * Supplies a fixed grid of relationship choices and tracks which one is selected. Each choice is a
 * label plus an image file name in the app's assets. The constructor picks one of five hard-coded
 * lists from the device identifier and the current language. getView decodes each entry's image
 * from assets on every bind and gives the selected cell its own background. Callers change the
 * selection with setSelectedOne and read it back with getSelectedOne; until then the first entry
 * is selected.
 */
package com.selravan.kids.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.bean.RelationShip;
import com.selravan.kids.config.userdefault.AppDefault;

import common.utils.LanguageUtil;

import java.io.IOException;
import java.io.InputStream;

public class SetRelationAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Built once in initData and never replaced; every branch yields nine entries, so valid
     * positions run from 0 to 8.
     */
    private RelationShip[] res;
    private Context context;
    private String imei;
    /**
     * Index into res of the highlighted entry. It is not range-checked, so after setSelectedOne(9)
     * a call to getSelectedOne throws ArrayIndexOutOfBoundsException.
     */
    private int selectedPosition = 0;

    public SetRelationAdapter(Context context, String imei) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imei = imei;
        initData();
    }

    private void initData() {
        // The device-type checks run in order and the first match wins. The first list always uses
        // string resources; only the later branches look at the language.
        if (AppDefault.isOldManCid(imei)) {
            res = new RelationShip[]{
                    new RelationShip(context.getString(R.string.relation_Son), "relationship_1.png"),
                    new RelationShip(context.getString(R.string.relation_Daughter_in_law), "relationship_2.png"),
                    new RelationShip(context.getString(R.string.relation_Daughter),
                            "relationship_13.png"),
                    new RelationShip(context.getString(R.string.relation_Son_in_law),
                            "relationship_7.png"),
                    new RelationShip(context.getString(R.string.relation_Grandson),
                            "relationship_15.png"),
                    new RelationShip(context.getString(R.string.relation_Granddaughter),
                            "relationship_16.png"),
                    new RelationShip(context.getString(R.string.relation_Nephew),
                            "relationship_17.png"),
                    new RelationShip(context.getString(R.string.relation_Niece),
                            "relationship_8.png"),
                    new RelationShip(context.getString(R.string.relation_family),
                            "relationship_9.png")
            };
        } else if (AppDefault.isPetCid(imei)) {
            // Under simplified Chinese the labels are literal strings and the images run from
            // relationship_1 to relationship_9. The resource-based list below uses the brother and
            // sister images for its fifth and sixth entries instead.
            if (LanguageUtil.isSimpleChineseLanuage()) {
                res = new RelationShip[]{
                        new RelationShip("主人1", "relationship_1.png"),
                        new RelationShip("主人2", "relationship_2.png"),
                        new RelationShip("主人3", "relationship_3.png"),
                        new RelationShip("主人4", "relationship_4.png"),
                        new RelationShip("主人5", "relationship_5.png"),
                        new RelationShip("主人6", "relationship_6.png"),
                        new RelationShip("主人7", "relationship_7.png"),
                        new RelationShip("主人8", "relationship_8.png"),
                        new RelationShip("主人9", "relationship_9.png")
                };
            } else {
                //宠物手表
                res = new RelationShip[]{
                        new RelationShip(context.getString(R.string.pet_relation_1),
                                "relationship_1.png"),
                        new RelationShip(context.getString(R.string.pet_relation_2),
                                "relationship_2.png"),
                        new RelationShip(context.getString(R.string.pet_relation_3),
                                "relationship_3.png"),
                        new RelationShip(context.getString(R.string.pet_relation_4),
                                "relationship_4.png"),
                        new RelationShip(context.getString(R.string.pet_relation_5),
                                "relationship_brother.png"),
                        new RelationShip(context.getString(R.string.pet_relation_6),
                                "relationship_sister.png"),
                        new RelationShip(context.getString(R.string.pet_relation_7),
                                "relationship_7.png"),
                        new RelationShip(context.getString(R.string.pet_relation_8),
                                "relationship_8.png"),
                        new RelationShip(context.getString(R.string.pet_relation_9),
                                "relationship_9.png")
                };
            }
        } else {
            // Same split as the pet branch: literal labels with images 1 to 9 under simplified
            // Chinese, otherwise string resources, where entries five and six use the brother and
            // sister images.
            if (LanguageUtil.isSimpleChineseLanuage()) {
                res = new RelationShip[]{
                        new RelationShip("爸爸", "relationship_1.png"),
                        new RelationShip("妈妈", "relationship_2.png"),
                        new RelationShip("爷爷", "relationship_3.png"),
                        new RelationShip("奶奶", "relationship_4.png"),
                        new RelationShip("外公", "relationship_5.png"),
                        new RelationShip("外婆", "relationship_6.png"),
                        new RelationShip("叔叔", "relationship_7.png"),
                        new RelationShip("阿姨", "relationship_8.png"),
                        new RelationShip("家人", "relationship_9.png")
                };
            } else {
                res = new RelationShip[]{
                        new RelationShip(context.getString(R.string.relation_dad),
                                "relationship_1.png"),
                        new RelationShip(context.getString(R.string.relation_mom),
                                "relationship_2.png"),
                        new RelationShip(context.getString(R.string.relation_grandpa),
                                "relationship_3.png"),
                        new RelationShip(context.getString(R.string.relation_grandma),
                                "relationship_4.png"),
                        new RelationShip(context.getString(R.string.relation_brother),
                                "relationship_brother.png"),
                        new RelationShip(context.getString(R.string.relation_sister),
                                "relationship_sister.png"),
                        new RelationShip(context.getString(R.string.relation_uncle),
                                "relationship_7.png"),
                        new RelationShip(context.getString(R.string.relation_aunt),
                                "relationship_8.png"),
                        new RelationShip(context.getString(R.string.relation_family),
                                "relationship_9.png")
                };
            }

        }
    }


    /**
     * With no earlier setSelectedOne call this returns res[0].
     */
    public RelationShip getSelectedOne() {
        return res[selectedPosition];
    }

    /**
     * notifyDataSetChanged makes the grid rebind its cells, so getView moves the selected
     * background to the new index.
     */
    public void setSelectedOne(int selectedOne) {
        this.selectedPosition = selectedOne;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return res.length;
    }

    @Override
    public Object getItem(int position) {
        return res[position];
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, and hasStableIds keeps BaseAdapter's default of false.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new cell is inflated and its child views are looked up once. The holder is then stored
        // as the tag, so rebinding a recycled view skips findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.relation_gridview_item, null);
            holder = new ViewHolder();
            holder.header_iv = (ImageView) convertView.findViewById(R.id.header_iv);
            holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.root = convertView.findViewById(R.id.root);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The asset is opened and decoded on every bind, on the calling thread. If open throws,
        // the trace is printed and setText is skipped too, because both sit in the same try, so a
        // recycled cell keeps its previous label and image.
        try {
            InputStream is = context.getAssets().open(res[position]
                    .picPath);
            Bitmap bmp = BitmapFactory.decodeStream(is);
            holder.header_iv.setImageBitmap(bmp);
            holder.name_tv.setText(res[position].name);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both branches set a background because a recycled cell may still carry the selected
        // background from another position.
        if (position == selectedPosition) {
            holder.root.setBackgroundResource(R.drawable.grid_view_item_bg_selected);
        } else {
            holder.root.setBackgroundResource(R.drawable.grid_view_item_bg_normal);
        }
        return convertView;
    }

    static class ViewHolder {
        public ImageView header_iv;
        public TextView name_tv;

        public View root;
    }
}
