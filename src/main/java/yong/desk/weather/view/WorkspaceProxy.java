/*
 * A lazily created shared holder that lets the workspace change the root background and the city
 * title without keeping those views itself. The views are registered through the two setters and
 * kept as weak references; changeBg and changeCityTitle dereference them, so both must be
 * registered and still alive when called.
 */
package yong.desk.weather.view;

import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class WorkspaceProxy {
	
	static WorkspaceProxy singleInstance;
	// 弱引用：不让已销毁的界面留在内存中
	private WeakReference<FrameLayout> mRootLayout;
	private WeakReference<TextView> cityNameView;
	
    public static WorkspaceProxy getInstance(){
    	if(singleInstance==null){
    		singleInstance = new WorkspaceProxy();
    	}
		return singleInstance;
    }
    
    public void setRootLayout(FrameLayout rootLayout){
    	mRootLayout = new WeakReference<FrameLayout>(rootLayout);
    }
    
    public void setNameView(TextView nameView){
    	cityNameView = new WeakReference<TextView>(nameView);
    }
    
	public void changeBg(int res){
		mRootLayout.get().setBackgroundResource(res);
	}
	
	public void changeCityTitle(String cityName){
		cityNameView.get().setText(cityName);
	}
	
}
