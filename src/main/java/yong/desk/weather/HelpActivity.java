/*
 * Shows the help layout without a title bar and closes when its back view is clicked.
 */
package yong.desk.weather;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import yong.desk.weather.google.R;

/**
 * 帮助界面
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call has to come before setContentView, because Android rejects a feature request
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_help);

		findViewById(R.id.act_help_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
	}
}
