/*
 * Lets the user manage the saved city list, and also serves as a widget configuration screen. When
 * launched with a valid widget id while a current city code is already stored, onCreate refreshes
 * both widget sizes, returns RESULT_OK and finishes without showing any UI. Otherwise it lists the
 * saved cities from ForecastProvider. Cities are added in two ways: by drilling through province,
 * area and city grids in a dialog backed by a local SQLite database, or by a location lookup on a
 * worker thread that reports back through gpsHandler. Each insert rebuilds the list adapter and
 * passes the city to WeatherData on a background thread.
 */
package yong.desk.weather;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.weather.dao.ReadDBUtil;
import com.weather.utils.WeatherData;
import com.weather.utils.WidgetEntity;
import com.weather.utils.YongUtil;

import yong.desk.weather.google.R;
import yong.desk.weather.widget.WeatherWidget4x1;
import yong.desk.weather.widget.WeatherWidget4x2;

@SuppressLint( { "UseValueOf", "HandlerLeak" })
public class SetCityActivity extends Activity implements
		View.OnClickListener {

	// Province, area and city tables in the database opened by ReadDBUtil. The add-city dialog
	// queries them in that order, and each query is narrowed by the parent row's code.
	private static final String TABLE_AREA = "weather_area";

	private static final String TABLE_CITY = "weather_city";

	private static final String TABLE_PROV = "weather_prov";

	private ImageView backImageView;
	public static final int ADDCITY_DLG = 0;// 添加城市窗口标识常量

	// 窗口初始化相关变量
	ListView cityListView; // 城市list

	// Replaced whole after every insert, with the previous cursor closed first. Its rows also
	// carry the delete button wired in bindView.
	private mySimpleCursorAdapter mListViewAdapter; // listView 适配器

	// _id is bound to listitem_city_id, and the delete button reads that text back as the provider
	// row id.
	private String[] listViewItemContent = new String[] { "city_name", "_id" }; // 显示在listitem的列表名数组

	private TextView gpsCityText;// 用于定位城市
	private ImageView gpsImageView;// 用于定位城市开关
	// 添加城市窗口有关变量
	private Dialog addCityDlg = null; // 配置城市窗口

	public GridView gridView;

	boolean isGpsOpen = false;

	public SQLiteDatabase cityDB;
	// Drill level of the add-city grid: 1 shows provinces, 2 shows areas, 3 shows cities. It is
	// reset to 1 when the dialog is dismissed.
	public int gridViewAdapterIndex = 1;// 当前适配器索引

	// Swapped for a new adapter at each drill step; setAreaAdapterFromProvID and
	// setCityAdapterFromAreaID close the old cursor before the swap.
	public SimpleCursorAdapter mGridViewAdapter;

	private String[] gridViewProvItemContent = new String[] { "provname", "_id" }; // 显示在grid_item的列表名数组

	private String[] gridViewAreaItemContent = new String[] { "areaname", "_id" }; // 显示在grid_item的列表名数组

	private String[] gridViewCityItemContent = new String[] { "cityname", "_id" }; // 显示在grid_item的列表名数组

	// Stays INVALID_APPWIDGET_ID unless the launching intent carries a widget id; GoToMainActivity
	// checks it to decide whether to return a widget result.
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	/**
	 * GPS定位信息上传到UI线程Handler,以方便更新UI
	 */
	@SuppressLint("HandlerLeak")
	public Handler gpsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 定位
				gpsCityText.setText("定位中...");
				break;
			case 1:// 城市名
				gpsCityText.setText(msg.getData().getString("cityname") + ":"
						+ msg.getData().getString(("sublocality")));
				gpsImageView
						.setBackgroundResource(R.drawable.toggle_button_selected);
				// Stores the located city, or its sublocality when that matches, unless the name
				// is already in the list.
				insertGpsCity(msg.getData().getString("cityname"), msg.getData()
						.getString(("sublocality")));
				break;
			case 2:// 定位失败
				gpsCityText.setText("定位失败！");
				gpsImageView.setBackgroundResource(R.drawable.toggle_button_normal);
				Toast.makeText(SetCityActivity.this,
						"定位失败，请重新尝试，或者点击右上角的按钮手动添加！", Toast.LENGTH_LONG)
						.show();
				break;
			case 3: // 请开启google位置服务
				Toast.makeText(SetCityActivity.this, "请开启google位置服务！",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_set_city);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				String curCityCode = WeatherData.getInstance(this).queryCurCityCode();
				if (curCityCode != null) {
					AppWidgetManager appWidgetManager = AppWidgetManager
							.getInstance(this);
					// If the stored code is blank, the widgets are not refreshed, but the activity
					// still returns RESULT_OK and finishes.
					if (curCityCode.trim().length() > 0){
						Log.i("widget", "===================update  weather===========================");
						WeatherWidget4x1.updateAppWidget(this, appWidgetManager);
						WeatherWidget4x2.updateAppWidget(this, appWidgetManager);
					}
					
					// The widget host expects the same widget id back in the result intent before
					// it accepts the configuration.
					Intent resultValue = new Intent();
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
							mAppWidgetId);
					setResult(RESULT_OK, resultValue);
					finish();
					return;
				}
			}
		}
		initUIView();
	}

	/**
	 * 初始化配置城市界面
	 */
	private void initUIView() {
		backImageView = (ImageView) findViewById(R.id.act_set_city_back);
		backImageView.setOnClickListener(this);
		gpsCityText = (TextView) findViewById(R.id.gpsCityInfo);
		gpsImageView = (ImageView) findViewById(R.id.gpsImageView);
		gpsImageView.setOnClickListener(this);
		ImageView newCityImage = (ImageView) findViewById(R.id.act_set_city_new);
		newCityImage.setOnClickListener(this);
		Button btn_OK = (Button)findViewById(R.id.btnOK);
		btn_OK.setOnClickListener(this);
		cityListView = (ListView) findViewById(R.id.act_set_city_listview);
		ContentResolver res = getContentResolver();
		// The adapter owns this provider cursor; it is closed later, when the adapter is replaced.
		mListViewAdapter = new mySimpleCursorAdapter(
				this, R.layout.act_set_city_listview_row, res.query(
						ForecastProvider.CITYNAME_CONTENT_URI, null, null,
						null, null), // Cursor
				listViewItemContent,
				new int[] { R.id.listitem_city_name, R.id.listitem_city_id }); // 想要映射字段的对应数组

		cityListView.setAdapter(mListViewAdapter);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gpsImageView: // 使用gps
			LocationManager alm = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			// Network provider updates with minimum time 0 and minimum distance 10000 m. The
			// listener only logs; the city itself comes from GPSLocationThread. The listener is
			// removed in onDestroy.
			alm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10000, locationListener);
			new Thread(new GPSLocationThread()).start();// 开启线程定位城市
			break;
		case R.id.btnOK:// 确定
			GoToMainActivity thread = new GoToMainActivity();
			thread.start();
		
			break;
		case R.id.act_set_city_back:// 返回
			finish();
			break;
		case R.id.act_set_city_new:// 添加新城市
			// showDialog builds the dialog through onCreateDialog only on the first call and
			// reuses it afterwards. setAddCityDlgListener must run after it, because addCityDlg is
			// assigned inside onCreateDialog. Each tap reloads the province grid.
			showDialog(ADDCITY_DLG);// 显示添加城市窗口
			setAddCityDlgListener();
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case ADDCITY_DLG: // 添加城市
			addCityDlg = showAddCityDialog();
			dialog = addCityDlg;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	/**
	 * 位置监听器
	 */
	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			Log.d("Location", "onLocationChanged");
			Log.d("Location", "onLocationChanged Latitude"
					+ location.getLatitude());
			Log.d("Location", "onLocationChanged location"
					+ location.getLongitude());
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
			Log.d("Location", "onProviderEnabled");
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d("Location", "onStatusChanged");
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
	}

	/** 进行添加城市引擎和控件之间事件监听的关联 */
	public void setAddCityDlgListener() {
		// Looked up after the dialog is shown, since its content view exists only once it has been
		// created.
		gridView = (GridView) addCityDlg.findViewById(R.id.dlg_add_city_grid);

		addCityDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// Without this reset, the next open would treat a province tap as an area or city
				// tap.
				gridViewAdapterIndex = 1;
			}
		});
		ReadDBUtil rDbUtil = new ReadDBUtil(this);
		cityDB = rDbUtil.readDb();
		// provcode is aliased to _id because SimpleCursorAdapter requires an _id column. The same
		// alias pattern is used for the area and city queries.
		String sqlProvStr = "select provcode as _id ,provname from " + TABLE_PROV;
		Cursor gridViewProvCursor = cityDB.rawQuery(sqlProvStr, null);
		mGridViewAdapter = new SimpleCursorAdapter(this,
				R.layout.dlg_add_city_griditem, gridViewProvCursor,
				gridViewProvItemContent, new int[] { R.id.grid_item_city_name,
						R.id.grid_item_city_id });
		gridView.setAdapter(mGridViewAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, // The AdapterView
														// where the click
														// happened.
					View view, // The view within the AdapterView that was
								// clicked
					int position, // The position of the view in the adapter.
					long id) { // The row id of the item that was clicked.
				// The code is read from the bound id TextView instead of the id argument, so the
				// value is the text form of the code.
				String clickId = ((TextView) view
						.findViewById(R.id.grid_item_city_id)).getText()
						.toString();
				// Trace: tapping a province loads its areas and sets index 2; tapping an area
				// loads its cities and sets index 3; tapping a city inserts it. Repeated taps at
				// level 3 insert again, because insertCity does no duplicate check.
				if (gridViewAdapterIndex == 1) {
					setAreaAdapterFromProvID(clickId);
					gridViewAdapterIndex = 2;
				} else if (gridViewAdapterIndex == 2) {
					setCityAdapterFromAreaID(clickId);
					gridViewAdapterIndex = 3;
				} else if (gridViewAdapterIndex == 3) {
					String cityName = ((TextView) view
							.findViewById(R.id.grid_item_city_name))
							.getText().toString();
					String cityCode = ((TextView) view
							.findViewById(R.id.grid_item_city_id)).getText()
							.toString();
					insertCity(cityName, cityCode);
				}
			}
		});
	}

	public void setAreaAdapterFromProvID(String provID) {
		String sqlAreaStr = "select areacode as _id ,areaname, provcode from "
				+ TABLE_AREA + " where provcode = ?";
		Cursor gridViewAreaCursor = cityDB.rawQuery(sqlAreaStr, new String[] { provID });
		// Closed only after the new query has run; the old adapter stays on the grid until
		// setAdapter below.
		mGridViewAdapter.getCursor().close();
		mGridViewAdapter = new SimpleCursorAdapter(this,
				R.layout.dlg_add_city_griditem, gridViewAreaCursor,
				gridViewAreaItemContent, new int[] {
						R.id.grid_item_city_name, R.id.grid_item_city_id });

		gridView.setAdapter(mGridViewAdapter);
	}

	public void setCityAdapterFromAreaID(String areaID) {
		String sqlCityStr = "select citycode as _id ,cityname from "
				+ TABLE_CITY + " where areacode = ?";
		Cursor gridViewCityCursor = cityDB.rawQuery(sqlCityStr, new String[] { areaID });
		mGridViewAdapter.getCursor().close();
		mGridViewAdapter = new SimpleCursorAdapter(this,
				R.layout.dlg_add_city_griditem, gridViewCityCursor,
				gridViewCityItemContent, new int[] {
						R.id.grid_item_city_name, R.id.grid_item_city_id });
		gridView.setAdapter(mGridViewAdapter);
	}

	/** 添加城市对话框建立 */
	@SuppressWarnings("deprecation")
	private Dialog showAddCityDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.dlg_add_city, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(textEntryView);
		return builder.create();
	}

	/**
	 * 添加定位到的城市
	 * 
	 * @param cityName
	 *            定位到的城市名
	 * @param sublocality
	 *            定位到的区县名
	 */
	private void insertGpsCity(String cityName, String sublocality) {
		
		// Kept when neither the sublocality nor the city name matches any row in weather_city.
		String cityCode = "101010100";
		ReadDBUtil rDbUtil = new ReadDBUtil(this);
		cityDB = rDbUtil.readDb();
		String sqlStr = "select citycode from " + TABLE_CITY + " where cityname like ?";
		// Substring LIKE match on the sublocality first. If that finds a row, its code is used and
		// the saved name becomes the sublocality. If not, the city name is tried. With several
		// matches, only the first row is used.
		Cursor cityCodeCursor = cityDB.rawQuery(sqlStr, new String[] { "%" + sublocality + "%" });
		
		if (cityCodeCursor != null && cityCodeCursor.getCount() > 0){
			cityCodeCursor.moveToFirst();
			cityCode = cityCodeCursor.getString(0);
			cityName = sublocality;
		}else{
			cityCodeCursor.close();
			cityCodeCursor = cityDB.rawQuery(sqlStr, new String[] { "%" + cityName + "%" });
			if(cityCodeCursor != null && cityCodeCursor.getCount() > 0){
				cityCodeCursor.moveToFirst();
				cityCode = cityCodeCursor.getString(0);
			}
		}
		cityCodeCursor.close();
		
		ContentResolver res = getContentResolver();
		Cursor cityCursor = res.query(ForecastProvider.CITYNAME_CONTENT_URI, null, null,null, null);
		// Duplicate check: compares column 1 of each saved row with the final name. On a match it
		// returns before inserting, before refreshing the list and before notifying WeatherData.
		if(cityCursor != null && cityCursor.getCount() > 0){
			cityCursor.moveToFirst();
			while (!cityCursor.isAfterLast()) {
				
				if(cityName.equals(cityCursor.getString(1))){
					cityCursor.close();
					return;
				}
				cityCursor.moveToNext();
			}
		}
		if (cityCursor != null) {
			cityCursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("city_name", cityName);
		values.put("city_name_code", cityCode);
		res.insert(ForecastProvider.CITYNAME_CONTENT_URI, values);

		// Requery and rebind so the new row appears; insertCity does the same.
		mListViewAdapter.getCursor().close();
		mListViewAdapter = new mySimpleCursorAdapter(
			SetCityActivity.this, R.layout.act_set_city_listview_row,
			res.query(ForecastProvider.CITYNAME_CONTENT_URI, null, null,
				null, null), listViewItemContent,
			new int[] { R.id.listitem_city_name, R.id.listitem_city_id });
		cityListView.setAdapter(mListViewAdapter);
		// WeatherData is updated off the main thread.
		new Thread(new AddWeatherCityThread(cityName, cityCode)).start();
	}

	/**
	 * 增加到城市列表
	 * 
	 * @param cityName
	 *            如济南
	 * @param cityCode
	 *            济南对应代码
	 */
	private void insertCity(String cityName, String cityCode) {
		ContentValues values = new ContentValues();
		values.put("city_name", cityName);
		values.put("city_name_code", cityCode);
		ContentResolver res = getContentResolver();
		res.insert(ForecastProvider.CITYNAME_CONTENT_URI, values);
		
		// Dismissing also fires the dismiss listener, which resets the grid to provinces.
		addCityDlg.dismiss();
		mListViewAdapter.getCursor().close();
		mListViewAdapter = new mySimpleCursorAdapter(
			SetCityActivity.this, R.layout.act_set_city_listview_row,
			res.query(ForecastProvider.CITYNAME_CONTENT_URI, null, null,
					null, null), // Cursor
			listViewItemContent,
			new int[] { R.id.listitem_city_name, R.id.listitem_city_id }); // 想要映射字段的对应数组
		cityListView.setAdapter(mListViewAdapter);
		new Thread(new AddWeatherCityThread(cityName, cityCode)).start();
	}

	class AddWeatherCityThread implements Runnable {
		String mCityCode = null;
		String mCityName = null;

		public AddWeatherCityThread(String cityName, String code) {
			mCityCode = code;
			mCityName = cityName;
		}

		/**
		 * Runs on its own thread. It wraps the name and code in a WidgetEntity and appends it to
		 * WeatherData's list.
		 */
		public void run() {
			WidgetEntity wEntity = new WidgetEntity();
			wEntity.setCity(mCityName);
			wEntity.setCityCode(mCityCode);
			WeatherData tempData = WeatherData
					.getInstance(getApplicationContext());
			tempData.addWidgetEntityToList(wEntity);
		}
	}

	/**
	 * 按ID删除城市
	 * 
	 * @param index
	 */
	private void delCity(long index) {
		// Deletes the provider row by its _id. The current city index then goes back to 0, and
		// WeatherData reloads its list so it no longer holds the removed city.
		Uri uri = ContentUris.withAppendedId(
				ForecastProvider.CITYNAME_CONTENT_URI, index);
		ContentResolver res = getContentResolver();
		res.delete(uri, null, null);
		GAPP.setsCurrentCityIndex(0);
		WeatherData.getInstance(this).reLoadWeatherEntityList();
	}

	/**
	 * GPS定位线程,定位不到城市时提示“定位失败”。
	 * 
	 */
	class GPSLocationThread implements Runnable {
		/**
		 * 发送gps消息线程
		 */
		@SuppressLint("HandlerLeak")
		public void run() {
			LocationManager lm = (LocationManager) SetCityActivity.this.getSystemService(Context.LOCATION_SERVICE);
			// Only the network provider is checked. If it is off, the user is sent to the location
			// settings screen instead.
			if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {	
				gpsHandler.sendEmptyMessage(0);
				String[] gpsCityName = YongUtil
						.getCityLocation(SetCityActivity.this);
				if (gpsCityName == null) {
					// 发送消息到主线程，更新UI线程
					gpsHandler.sendEmptyMessage(2);
				} else if (gpsCityName[0].length() > 0) {
					if (gpsCityName[0].length() > 2) {
						gpsCityName[0] = gpsCityName[0].substring(0, gpsCityName[0]
								.length() - 1);
					}
					if (gpsCityName[1].length() > 2) {
						gpsCityName[1] = gpsCityName[1].substring(0, gpsCityName[1]
								.length() - 1);
					}
					Message msg = new Message();
					msg.what = 1;
					Bundle data = new Bundle();
					data.putString("cityname", gpsCityName[0]);
					data.putString("sublocality", gpsCityName[1]);
					msg.setData(data);
					gpsHandler.sendMessage(msg);
				}else {
					gpsHandler.sendEmptyMessage(2);
				}
			}else{
				gpsHandler.sendEmptyMessage(3);
				// Opens the system location settings so the user can enable the provider and tap
				// again.
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, 0);
			}

		}
	}
	// Cursor adapter whose rows each get a delete button for their city.
	class mySimpleCursorAdapter extends SimpleCursorAdapter {
		public mySimpleCursorAdapter(Context context, int layout, Cursor c, String[] from,
				int[] to) {
			super(context, layout, c, from, to);
		}
		@Override
		public void bindView(final View view, Context context, final Cursor cursor) {
			// The listener is set again on every bind, so a recycled row deletes the city it
			// currently shows. The row id is read at click time, not at bind time.
			final ImageButton delBtn = (ImageButton) view.findViewById(R.id.listitem_link_city_del);
			delBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String cityId = ((TextView)view.findViewById(R.id.listitem_city_id)).getText().toString();
					// An empty id text means the row has no id to delete, so a toast asks the user
					// to reopen the screen.
					if("".equals(cityId)){
						Toast.makeText(SetCityActivity.this, "请重新打开城市管理界面，再来删除看看！", Toast.LENGTH_LONG).show();
					}else{
						// Parses the id text as a long; non-numeric text throws
						// NumberFormatException. requery then refreshes the list without the
						// deleted row.
						delCity(new Long(cityId));
						cursor.requery();
					}
				}
			});
	   
			super.bindView(view, context, cursor);  
		}
	}
	// Confirm action. When opened for a widget, it refreshes both widget sizes and returns
	// RESULT_OK with the widget id. In every case it finishes the activity.
	private class GoToMainActivity extends Thread{

		public GoToMainActivity() {
		}

		public void run() {  
	
			if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(SetCityActivity.this);
			
				Log.i("widget", "===================update  weather===========================");
				WeatherWidget4x1.updateAppWidget(SetCityActivity.this, appWidgetManager);
				WeatherWidget4x2.updateAppWidget(SetCityActivity.this, appWidgetManager);
	
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						mAppWidgetId);
				setResult(RESULT_OK, resultValue);
				}
	
				finish();
		} 
	
	}
}
