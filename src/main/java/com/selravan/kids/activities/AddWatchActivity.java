/*
 * Lets the user pick a watch model from a two-image list and opens the matching add screen.
 * Drawable IDs serve both as images and as item IDs, so onItemClick switches on the resource ID.
 * Choosing the first image opens AddWatchWidActivity_, the second opens AddWatchCidActivity_, and
 * this screen then finishes. Title text depends on whether the device language is Chinese.
 */
package com.selravan.kids.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selravan.kids.BuildConfig;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;

import java.util.Locale;

public class AddWatchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_watch);
		initView();
	}

	private void initView(){
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		TextView tv = (TextView)findViewById(R.id.add_notice_tv);
		TextView titleTv =((TextView)findViewById(R.id.title_bar_title_tv));
		// Only the language is compared, with the region dropped, so any Chinese region counts as
		// Chinese.
		if(Locale.CHINESE.equals(new Locale(Locale.getDefault().getLanguage(), ""))) {
			titleTv.setText("手表型号");
		}else{
			titleTv.setText("Watch Model");
			// In Chinese the notice keeps the text from its layout.
			tv.setText("Please Select Watch Type");
		}
		int[] resId = new int[2];
			// COMPANY picks the image pair, but position 0 always leads to the WID screen and
			// position 1 to the CID screen.
			if("一米阳光".equals(BuildConfig.COMPANY)) {
				resId[0] = R.drawable.product_yimi_g1;
				resId[1] = R.drawable.product_yimi_g2;
			}else {
				resId[0] = R.drawable.product_w03;
				resId[1] = R.drawable.product_w13;
			}
		ListView listView = (ListView)findViewById(R.id.listview);
		listView.setAdapter(new MyAdapter(resId,this));
		listView.setOnItemClickListener(this);
	}
	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// id is the drawable ID from getItemId; casting back to int loses nothing because it
		// started as an int.
		switch ((int)id) {
		case R.drawable.product_w03:		//W03,W13
		case R.drawable.product_yimi_g1:
			startActivity(AddWatchWidActivity_.class);
			finish();
			break;
		case R.drawable.product_w13:		//W03,W13
		case R.drawable.product_yimi_g2:
			startActivity(AddWatchCidActivity_.class);
			finish();
			break;
		default:
			break;
		}
	}
	
	static class MyAdapter extends BaseAdapter{
		
		private int[] resIds;
		private final LayoutInflater inflater;

		public MyAdapter(int[] resIds,Context context){
			this.resIds = resIds;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			
			return resIds!=null?resIds.length:0;
		}

		@Override
		public Object getItem(int position) {
			return resIds[position];
		}

		@Override
		public long getItemId(int position) {
			// Returning the resource ID as the item ID lets onItemClick tell the model apart
			// without using the position.
			return resIds[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when convertView is null, and the
			// holder is kept in the view's tag.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.lv_item_products,null);
				holder = new ViewHolder();
				holder.iv_icon = (ImageView)convertView.findViewById(R.id.iv_icon);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.iv_icon.setImageResource(resIds[position]);
			return convertView;
		}

		static class ViewHolder{
			ImageView iv_icon;
		}

	}
}
