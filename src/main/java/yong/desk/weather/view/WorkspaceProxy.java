package yong.desk.weather.view;

import android.widget.FrameLayout;
import android.widget.TextView;

public class WorkspaceProxy {
	
	static WorkspaceProxy singleInstance;
	private FrameLayout mRootLayout;
	private TextView cityNameView;
	
    public static WorkspaceProxy getInstance(){
    	if(singleInstance==null){
    		singleInstance = new WorkspaceProxy();
    	}
		return singleInstance;
    }
    
    public void setRootLayout(FrameLayout rootLayout){
    	mRootLayout = rootLayout;
    }
    
    public void setNameView(TextView nameView){
    	cityNameView = nameView;
    }
    
	public void changeBg(int res){
		mRootLayout.setBackgroundResource(res);
	}
	
	public void changeCityTitle(String cityName){
		cityNameView.setText(cityName);
	}
	
}
