/*
 * Fills a nine-cell grid in which each cell shows an icon, a fixed label and an index value for
 * the current city. getView reads the values from the WeatherData singleton's entity at GAPP's
 * current city index, so the grid shows whichever city is selected when the cells are drawn.
 * setSeclection marks one cell to get a highlighted background.
 */
package com.weather.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import yong.desk.weather.GAPP;
import yong.desk.weather.google.R;

public class LifeGridViewAdapter extends BaseAdapter {

	/**
	 * Parallel to mLifeItemString and to the switch in getView: position n uses the nth icon, the
	 * nth label and case n. getCount is taken from this array, so both arrays must keep the same
	 * length.
	 */
	private Integer[] mImageIds = { R.drawable.zs_ic_chuanyi,
			R.drawable.zs_ic_guomei, R.drawable.zs_ic_shushi,
			R.drawable.zs_ic_ziwaixian, R.drawable.zs_ic_xiche,
			R.drawable.zs_ic_lvyou, R.drawable.zs_ic_chenlian,
			R.drawable.zs_ic_liangshai, R.drawable.zs_ic_chuanyi };

	private String[] mLifeItemString = { "穿衣指数", "过敏指数", "舒适指数", "紫外线", "洗车指数",
			"旅游指数", "晨练指数", "晾晒指数", "后天穿衣" };

	@Override
	public int getCount() {
		return mImageIds.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int clickTemp = 0;

	/**
	 * Only stores the position; the highlight changes when getView next runs for the cells.
	 */
	public void setSeclection(int position) {
		clickTemp = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, and convertView is not reused.
		View gridViewItem = LayoutInflater.from(GAPP.sContext).inflate(
				R.layout.weather_zhishu_griditem, null);
		if (clickTemp == position) {
			gridViewItem.setBackgroundResource(R.drawable.zhishu_sel);
		} else {
			// Color 0 is fully transparent, which clears the highlight from unselected cells.
			gridViewItem.setBackgroundColor(0);
		}

		ImageView imageView = (ImageView) gridViewItem
				.findViewById(R.id.life_grid_item_image);
		imageView.setImageResource(mImageIds[position]);

		TextView titleView = (TextView) gridViewItem
				.findViewById(R.id.life_grid_item_name);
		titleView.setText(mLifeItemString[position]);

		TextView valueView = (TextView) gridViewItem
				.findViewById(R.id.life_grid_item_value);

		// The current city index must lie within WeatherData's list, otherwise ArrayList.get
		// throws.
		WidgetEntity we = WeatherData.getInstance(GAPP.sContext)
				.getWidgetEntity(GAPP.getsCurrentCityIndex());
		switch (position) {
		case 0:
			valueView.setText(we.getIndex());
			break;
		case 1:
			valueView.setText(we.getIndex_ag());
			break;
		case 2:
			valueView.setText(we.getIndex_co());
			break;
		case 3:
			valueView.setText(we.getIndex_uv());
			break;
		case 4:
			valueView.setText(we.getIndex_xc());
			break;
		case 5:
			valueView.setText(we.getIndex_tr());
			break;
		case 6:
			valueView.setText(we.getIndex_cl());
			break;
		case 7:
			valueView.setText(we.getIndex_ls());
			break;
		case 8:
			valueView.setText(we.getIndex48());
			break;
		}
		return gridViewItem;
	}

}
