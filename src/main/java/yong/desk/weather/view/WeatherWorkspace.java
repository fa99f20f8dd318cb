/*
 * Shows one weather page per saved city in a horizontally paged container, with the pages laid
 * side by side and each one container-width wide. Pages are built from WeatherData entries. An
 * entry with no current temperature gets a blank page, and a background thread fetches its data,
 * reporting start and end through two handlers that fill the page on the UI thread. Touch handling
 * drags the pages and, on release, snapToScreen animates to a page chosen by fling speed or by the
 * nearest half. Changing page stores the index in GAPP, starts an update check and the desk widget
 * service, and updates the title and background through WorkspaceProxy. GAPP's current city index
 * is the shared page index that onMeasure re-reads on every measure pass.
 */
package yong.desk.weather.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.weather.utils.ForecastUtil;
import com.weather.utils.PreferenceService;
import com.weather.utils.WeatherData;
import com.weather.utils.WidgetEntity;

import yong.desk.weather.GAPP;
import yong.desk.weather.LifeActivity;
import yong.desk.weather.google.R;
import yong.desk.weather.service.UpdateDeskWidgetService;

/**
 * @description WeatherWorkspace is the implement of weather view, it is expressed in scroll screen which could be slide horizontally
 */
@SuppressLint("HandlerLeak")
public class WeatherWorkspace extends ViewGroup implements View.OnClickListener {

	private static final String TAG = "ScrollLayout";

	/**
	 * Drives the snap animation; computeScroll reads its position on each frame until it finishes.
	 */
	private Scroller mScroller;

	/** current screen index*/
	private int mCurScreen;

	/**
	 * X of the last touch point, set on ACTION_DOWN in both touch handlers; onTouchEvent uses it
	 * for drag deltas, onInterceptTouchEvent for the slop check.
	 */
	private float mLastMotionX;
	
	/**
	 * Once SCROLLING, onInterceptTouchEvent takes every later MOVE from the children until UP or
	 * CANCEL resets it to REST.
	 */
	private int mTouchState = TOUCH_STATE_REST;
	
	private static final int TOUCH_STATE_REST = 0;
	
	private static final int TOUCH_STATE_SCROLLING = 1;
	
	/**
	 * Pixels a finger must travel horizontally before the gesture counts as a page drag rather
	 * than a tap on a child.
	 */
	private int mTouchSlop;
	
	/**
	 * Fling speed in pixels per second (computeCurrentVelocity(1000)) above which a release moves
	 * exactly one page, however far it was dragged.
	 */
	private static final int SNAP_VELOCITY = 600; 
	
	/**
	 * Obtained on the first touch event of a gesture and recycled and nulled on ACTION_UP.
	 */
	private VelocityTracker mVelocityTracker;
	
	private LayoutInflater mLayoutInflater;
	
	private Context mContext;
	
	public WeatherWorkspace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWorkspace();
	}
	
	public WeatherWorkspace(Context context, AttributeSet attrs) {
		this(context, attrs ,0);
		initWorkspace();
	}
	
	/**
	 * The index is read from GAPP before loadCityView, so the snap inside loadCityView targets the
	 * page already current and skips the page-change side effects.
	 */
	public void initWorkspace(){
		mContext = this.getContext();
		mScroller = new Scroller(mContext);
		mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
		mCurScreen = GAPP.getsCurrentCityIndex();
		mLayoutInflater = (LayoutInflater)mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadCityView();
	}
	
	/**
	 * init workspace cityView and build city index
	 */
	public void loadCityView(){
		//remove the child views
		removeAllViews();
		// Children get full-size params, though onMeasure passes the container's own specs to
		// every child anyway.
		LayoutParams localLayoutParams = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		WeatherData tempData=WeatherData.getInstance(mContext);
		View cityView;
		int cityCount = tempData.getWidgetEntityListCount();
		if(cityCount!=0){
			for(int i=0; i< cityCount; i++){
				//if the WidgetEntity is empty, update city 
				if(tempData.getWidgetEntity(i).getCurrent_temp()==null){
					cityView=createEmptyCityView();
					//use thread for updating
					new Thread(new ManuallyUpdateWeatherThread(i)).start();
				}else{
					cityView=createCityView(tempData.getWidgetEntity(i));
				}
				addView(cityView,i,localLayoutParams);
			}
			// The target equals mCurScreen here, so snapToScreen at most scrolls. During
			// construction the width is still 0, so nothing moves.
			mCurScreen = GAPP.getsCurrentCityIndex();
			snapToScreen(mCurScreen);
		}else{
			//city is empty,get an empty view
			cityView=createEmptyCityView();
			addView(cityView,0,localLayoutParams);
		}
	}
	
	
	private View createCityView(WidgetEntity wEntity){
		// Inflated with no parent; addView in loadCityView attaches it with the full-size params.
		View cityView=mLayoutInflater.inflate(R.layout.layout_city_view, null);
		
		findAndSetWeatherView(wEntity, cityView);
		
		return cityView;
	}
	
	private View createEmptyCityView(){
		View cityView=mLayoutInflater.inflate(R.layout.layout_city_view, null);
		
		return cityView;
	}
	

	
	/* After this the view is guaranteed to have had onMeasure(int, int) called on it. */
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Pages are placed left to right from 0, so page i starts at i times the width, which
		// scrollTo and snapToScreen rely on. A GONE child takes no space and shifts the later
		// pages left.
		int childLeft = 0;
		final int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				final int childWidth = childView.getMeasuredWidth();
				childView.layout(childLeft, 0, childLeft + childWidth,
						childView.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.i(TAG, "onMeasure");
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Both dimensions must be EXACTLY because every page is sized to the container and page
		// offsets are multiples of its width.
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ScrollLayout only canmCurScreen run at EXACTLY mode!");
		}

		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ScrollLayout only can run at EXACTLY mode!");
		}

		// The children are given the same width and height as the
		// workspace
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		// Each measure pass jumps without animation to GAPP's index, e.g. index 2 at width 480
		// gives scrollX 960.
		mCurScreen = GAPP.getsCurrentCityIndex();
		Log.i(TAG, "moving to screen " + mCurScreen);
		scrollTo(mCurScreen * width, 0);
		
		if(count>0){
			// Focus goes to the current page's description so its marquee, set up in
			// findAndSetWeatherView, starts scrolling.
			TextView tempText = (TextView)(getChildAt(mCurScreen).findViewById(R.id.cityview_index_desc));
			tempText.requestFocus();
		}
	}
	
	public void snapToDestination() {
		final int screenWidth = getWidth();
		// Rounds to the nearest page: at width 480, scrollX 700 gives (700+240)/480 = 1, and
		// scrollX 730 gives 970/480 = 2.
		final int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}

	/**
	 * use to set current city index here
	 * @param whichScreen
	 */
	public void snapToScreen(int whichScreen) {
		// Clamps to 0..childCount-1, e.g. 5 with 3 children becomes 2, and -1 becomes 0.
		int max=Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		// If the view already rests at the target offset nothing happens, including no index
		// change.
		if (getScrollX() != max * getWidth()) {
			int delta = max * getWidth() - getScrollX();
			// Duration is twice the distance in milliseconds, e.g. a 480-pixel move takes 960 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			// The redraw calls computeScroll, which steps the scroller frame by frame.
			invalidate();
			if(max!=mCurScreen){
				// The old index is kept so changeCityBg can compare the two cities' weather.
				int preScreenIndex = mCurScreen;
				GAPP.setsCurrentCityIndex(max);
				mCurScreen = max;
				// Checks whether the new city's data is stale and refreshes the desk widget for
				// the new current city.
				new Thread(new AutoUpdateWeatherThread()).start();
				mContext.startService(new Intent(mContext,UpdateDeskWidgetService.class));
				//If the city tab is empty,not change the background of city tab
				if(WeatherData.getInstance(mContext).getWidgetEntityListCount()==0){
					WorkspaceProxy.getInstance().changeCityTitle("");
				}else{
					WorkspaceProxy.getInstance().changeCityTitle(WeatherData.getInstance(mContext).getWidgetEntity(mCurScreen).getCity());
					changeCityBg(preScreenIndex);
				}
			}
		}
	}
	
	private void changeCityBg(int preScreen){
		// The background is swapped only when today's weather image type differs between the old
		// and new city.
		int preImg = ForecastUtil.getTodayWeatherImgType(WeatherData.getInstance(mContext).getWidgetEntity(preScreen));
		int curImg = ForecastUtil.getTodayWeatherImgType(WeatherData.getInstance(mContext).getWidgetEntity(mCurScreen));
		if(preImg!=curImg){
			int bgResID = ForecastUtil.getCurWeatherBg(curImg);
			WorkspaceProxy.getInstance().changeBg(bgResID);
		}
	}
	
	public int getCurScreen() {
		return mCurScreen;
	}

	@Override
	public void computeScroll() {
		// True while the animation runs; postInvalidate schedules the next frame until it ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		
		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				Log.i(TAG, "event down!");
				// A touch during a snap stops it where it is so the finger takes over.
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				mLastMotionX = x;
				break;
	
			case MotionEvent.ACTION_MOVE:
				// Moving the finger left gives a positive delta and scrolls toward the next page.
				// There is no bound here; the release snap brings the view back into range.
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				scrollBy(deltaX, 0);
				break;
	
			case MotionEvent.ACTION_UP:
				Log.i(TAG, "event : up");
				final VelocityTracker velocityTracker = mVelocityTracker;
				velocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) velocityTracker.getXVelocity();
				Log.i(TAG, "velocityX:"+velocityX);
				
				// Positive velocity means the finger moved right, toward the previous page. E.g.
				// 800 on page 2 goes to page 1, while -800 on the last page falls through to
				// snapToDestination.
				if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
					Log.i(TAG, "snap left");
					snapToScreen(mCurScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY
						&& mCurScreen < getChildCount() - 1) {
					Log.i(TAG, "snap right");
					snapToScreen(mCurScreen + 1);
				} else {
					snapToDestination();
				}
				
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				mTouchState = TOUCH_STATE_REST;
				break;
				
		    case MotionEvent.ACTION_CANCEL:
		    	mTouchState = TOUCH_STATE_REST;
				break;
		}		
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Log.i(TAG, "onInterceptTouchEvent-slop:" + mTouchSlop);

		final int action = ev.getAction();
		// A MOVE during a drag already in progress is taken at once without re-checking slop.
		if ((action == MotionEvent.ACTION_MOVE)
				&& (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}
		
		final float x = ev.getX();

		switch (action) {
			case MotionEvent.ACTION_MOVE:
				// mLastMotionX is set only on DOWN here, so this measures total travel from the
				// touch-down point.
				final int xDiff = (int) Math.abs(mLastMotionX - x);
				if (xDiff > mTouchSlop) {
					mTouchState = TOUCH_STATE_SCROLLING;
				}
				
				break;
				
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = x;
				// A touch that lands while a snap is still animating is intercepted immediately
				// instead of reaching the children.
				mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
				break;
				
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mTouchState = TOUCH_STATE_REST;
				break;		
		}

		// True sends the rest of the gesture to onTouchEvent, and the children receive a cancel.
		return mTouchState != TOUCH_STATE_REST;
	}
	
	@Override
	public void onClick(View view) {
		// The index description also uses this listener, but its clicks fall into default and do
		// nothing.
		switch(view.getId()){
		case R.id.cityview_index_life:
			//open the life index screen
			Intent lifeIntent = new Intent(GAPP.sContext, LifeActivity.class);
			// NEW_TASK is required when the context starting the activity is not an Activity.
			lifeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			GAPP.sContext.startActivity(lifeIntent);
			break;
		    default:
		    	break;
		}
	}
	
	
	/**
	 * Fills every field of an inflated city page from one entity; used both when a page is first
	 * built and by updateEndHandler to refresh a page in place.
	 */
	public void findAndSetWeatherView(WidgetEntity wEntity,View weatherView){
		TextView indexView = (TextView)weatherView.findViewById(R.id.cityview_index);
		indexView.setText(wEntity.getIndex());
		
		TextView indexDescView = (TextView)weatherView.findViewById(R.id.cityview_index_desc);
		indexDescView.setText(wEntity.getIndex_d());
		indexDescView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		indexDescView.setSingleLine(true);
		// A limit of -1 repeats the marquee forever; focusable in touch mode lets the requestFocus
		// in onMeasure start it.
		indexDescView.setMarqueeRepeatLimit(-1);
		indexDescView.setFocusableInTouchMode(true);
		indexDescView.setOnClickListener(this);
		
		TextView publishTimeView = (TextView)weatherView.findViewById(R.id.cityview_public_time);
		publishTimeView.setText(wEntity.getPublish_time());
		
		TextView tempView = (TextView)weatherView.findViewById(R.id.cityview_temp);
		tempView.setText(wEntity.getCurrent_temp());
		
		ImageView weatherIconView = (ImageView)weatherView.findViewById(R.id.cityview_weather_icon);
		// "day1" to "day5" select which forecast day ForecastUtil picks the icon for.
		int weatherIcon = ForecastUtil.getWeatherBitMapResource(wEntity,"day1");
		weatherIconView.setImageResource(weatherIcon);
		
		TextView uvView = (TextView)weatherView.findViewById(R.id.cityview_index_uv);
		uvView.setText("紫外线  "+wEntity.getIndex_uv());
		
		TextView humidityView = (TextView)weatherView.findViewById(R.id.cityview_humidity);
		humidityView.setText(wEntity.getHumidity());
		
		TextView agView = (TextView)weatherView.findViewById(R.id.cityview_index_ag);
		agView.setText("过敏指数  "+wEntity.getIndex_ag());
		
		weatherView.findViewById(R.id.cityview_index_life).setOnClickListener(this);
		
		TextView desView = (TextView)weatherView.findViewById(R.id.cityview_des);
		desView.setText(wEntity.getWeather1());
		
		TextView tempRangeView = (TextView)weatherView.findViewById(R.id.cityview_temp_range);
		tempRangeView.setText(wEntity.getTemp1());
		
		TextView windView = (TextView)weatherView.findViewById(R.id.cityview_wind);
		windView.setText(wEntity.getWind1());
		
		TextView dateView = (TextView)weatherView.findViewById(R.id.cityview_date);
		dateView.setText(wEntity.getDate_y()+"("+wEntity.getWeek()+")");
		
		// The four forecast rows show the following weekdays wrapped by %7, e.g. weekIndex 5 gives
		// 6, 0, 1, 2.
		int weekIndex = ForecastUtil.getWeekIndexByString(wEntity.getWeek());
		
		LinearLayout forecastLayout = (LinearLayout)weatherView.findViewById(R.id.weather_layout_1);
		TextView weekView1 = (TextView)forecastLayout.findViewById(R.id.forecast_item_week);
		weekView1.setText(ForecastUtil.getWeekStringByIndex((weekIndex+1)%7));
		ImageView iconView1 = (ImageView)forecastLayout.findViewById(R.id.forecast_icon);
		weatherIcon = ForecastUtil.getWeatherBitMapResource(wEntity,"day2");
		iconView1.setImageResource(weatherIcon);
		TextView tempRangeView1 = (TextView)forecastLayout.findViewById(R.id.forecast_item_temp_range);
		tempRangeView1.setText(wEntity.getTemp2());
		
		forecastLayout = (LinearLayout)weatherView.findViewById(R.id.weather_layout_2);
		weekView1 = (TextView)forecastLayout.findViewById(R.id.forecast_item_week);
		weekView1.setText(ForecastUtil.getWeekStringByIndex((weekIndex+2)%7));
		iconView1 = (ImageView)forecastLayout.findViewById(R.id.forecast_icon);
		weatherIcon = ForecastUtil.getWeatherBitMapResource(wEntity,"day3");
		iconView1.setImageResource(weatherIcon);
		tempRangeView1 = (TextView)forecastLayout.findViewById(R.id.forecast_item_temp_range);
		tempRangeView1.setText(wEntity.getTemp3());
		
		forecastLayout = (LinearLayout)weatherView.findViewById(R.id.weather_layout_3);
		weekView1 = (TextView)forecastLayout.findViewById(R.id.forecast_item_week);
		weekView1.setText(ForecastUtil.getWeekStringByIndex((weekIndex+3)%7));
		iconView1 = (ImageView)forecastLayout.findViewById(R.id.forecast_icon);
		weatherIcon = ForecastUtil.getWeatherBitMapResource(wEntity,"day4");
		iconView1.setImageResource(weatherIcon);
		tempRangeView1 = (TextView)forecastLayout.findViewById(R.id.forecast_item_temp_range);
		tempRangeView1.setText(wEntity.getTemp4());
		
		forecastLayout = (LinearLayout)weatherView.findViewById(R.id.weather_layout_4);
		weekView1 = (TextView)forecastLayout.findViewById(R.id.forecast_item_week);
		weekView1.setText(ForecastUtil.getWeekStringByIndex((weekIndex+4)%7));
		iconView1 = (ImageView)forecastLayout.findViewById(R.id.forecast_icon);
		weatherIcon = ForecastUtil.getWeatherBitMapResource(wEntity,"day5");
		iconView1.setImageResource(weatherIcon);
		tempRangeView1 = (TextView)forecastLayout.findViewById(R.id.forecast_item_temp_range);
		tempRangeView1.setText(wEntity.getTemp5());
	}
	

	//to update the view and notify users
	public Handler updateStartHandler = new Handler() {
		// Created without a looper on the constructing UI thread, so messages from worker threads
		// run here. msg.what is the city and child index; the publish-time field gets a syncing
		// text.
		public void handleMessage(Message msg) {
			((TextView)getChildAt(msg.what).findViewById(R.id.cityview_public_time)).setText("同步中...");
			
			super.handleMessage(msg);
		}
	};
	
	public Handler updateEndHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The fetch counts as successful only if both the current temperature and the date are
			// present. Otherwise the page's time field gets a failure text and a long toast is
			// shown.
			if(WeatherData.getInstance(mContext).getWidgetEntity(msg.what).getCurrent_temp()!=null&&WeatherData.getInstance(mContext).getWidgetEntity(msg.what).getDate_y()!=null){
				findAndSetWeatherView(WeatherData.getInstance(mContext).getWidgetEntity(msg.what),getChildAt(msg.what));
				
				// The background follows GAPP's current city, not msg.what, so refreshing another
				// page still resets the visible page's background.
				int curImg = ForecastUtil.getTodayWeatherImgType(WeatherData.getInstance(mContext).getWidgetEntity(GAPP.getsCurrentCityIndex()));
				int bgResID = ForecastUtil.getCurWeatherBg(curImg);
				WorkspaceProxy.getInstance().changeBg(bgResID);
				
				// The weather notification is shown only when the preference is on.
				boolean isHaveNotity = new PreferenceService(mContext).getIsHaveNotityWeather();
				if(isHaveNotity){
					//Show The Weather Notification
					WeatherData.getInstance(mContext).showTheNotify();
				}
				super.handleMessage(msg);
			}else{
				((TextView)getChildAt(msg.what).findViewById(R.id.cityview_public_time)).setText("网络连接失败");
				Toast.makeText(GAPP.sContext, "抱歉，由于网络连接问题，无法为您更新天气数据，请检查您的网络连接或稍候再试！", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * @description : auto update weather data for current city
	 */
	class AutoUpdateWeatherThread implements Runnable{

		@Override
		public void run() {		
			// With no cities there is nothing to update.
			if(WeatherData.getInstance(mContext).getWidgetEntityListCount()>0){
				//get current time
				long now = System.currentTimeMillis();
				// The preference is multiplied as hours into milliseconds, e.g. 3 gives
				// 10,800,000.
				long interval = new PreferenceService(mContext).getUpdateInterval() * 3600 * 1000;
				//if now with last updateTime is bigger than time interval, then update the weather
				if(now-WeatherData.getInstance(mContext).getWidgetEntity(mCurScreen).getLastUpdateTime()> interval){
					int index = GAPP.getsCurrentCityIndex();
					// Start message, blocking fetch on this worker thread, then end message, so
					// the page shows syncing first and the new data afterwards.
					updateStartHandler.sendEmptyMessage(index);
					WeatherData.getInstance(getContext()).updateWidgetEntity(index);
					updateEndHandler.sendEmptyMessage(index);
				}
			}
		}
	}

	/**
	 * @description : manually update weather for the city at the given index
	 */
	class ManuallyUpdateWeatherThread implements Runnable{
		
		/**
		 * Index of both the entity to fetch and the child page to refresh.
		 */
		int cityIndex;
		
		public ManuallyUpdateWeatherThread(int index){
			cityIndex = index;
		}

		@Override
		public void run() {
			// Unlike the auto update, this runs without checking the last update time.
			updateStartHandler.sendEmptyMessage(cityIndex);
			WeatherData.getInstance(getContext()).updateWidgetEntity(cityIndex);
			updateEndHandler.sendEmptyMessage(cityIndex);
		}
	}
	
}
