package yong.desk.weather;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import yong.desk.weather.google.R;

/**
 * Shows the top-right menu as its own activity with three entries: rate in the store, open
 * LifeActivity, or open SettingActivity. Each entry closes the menu after starting its target.
 */
public class MainTopRightDialog extends Activity {
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_top_right_dialog);
		LinearLayout commentlayout = (LinearLayout) findViewById(R.id.menu_comment_layout);
		commentlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same store page that the rating prompt in MainActivity opens.
				Uri uri = Uri.parse("market://details?id=yong.desk.weather.google");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				finish();
			}
		});
		LinearLayout lifelayout = (LinearLayout) findViewById(R.id.menu_life_layout);
		lifelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainTopRightDialog.this,
						LifeActivity.class);
				startActivity(intent);
				finish();
			}
		});
		LinearLayout settinglayout = (LinearLayout) findViewById(R.id.menu_setting_layout);
		settinglayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainTopRightDialog.this,
						SettingActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		finish();
		return true;
	}
}
