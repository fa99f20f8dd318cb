/*
 * Shows the index grid under a fixed title. Tapping a cell tells the adapter which position is
 * selected, so the adapter decides how the chosen cell looks.
 */
package yong.desk.weather;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.weather.utils.LifeGridViewAdapter;

import yong.desk.weather.google.R;

/**
 * 生活指数界面：以表格显示当前城市的各项指数
 */
public class LifeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, which fixes the window's features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weather_zhishu);

		((TextView) findViewById(R.id.zhishu_title))
				.setText(R.string.weather_zhishu_title);
		final LifeGridViewAdapter adapter = new LifeGridViewAdapter();
		GridView gridView = (GridView) findViewById(R.id.zhishu_gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.setSeclection(position);
				// Without this notify the grid keeps its old cells, and the new selection does not
				// show.
				adapter.notifyDataSetChanged();
			}
		});
	}
}
