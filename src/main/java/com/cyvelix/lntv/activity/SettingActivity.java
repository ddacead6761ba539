/*
 * Settings screen that mirrors the 3G and Wi‑Fi switches kept by the NetworkHelper singleton in
 * two check boxes and writes any change back through one shared listener. The remaining methods
 * take a View and handle single actions: closing the screen, opening the feedback or intro screen,
 * and clearing the ACache store.
 */
package com.cyvelix.lntv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cyvelix.lntv.R;
import com.cyvelix.lntv.application.MyApp;
import com.cyvelix.lntv.news.ACache;
import com.cyvelix.lntv.utils.NetworkHelper;

public class SettingActivity extends Activity{
	private CheckBox switch3g ;
	private CheckBox switchWiFi ;
	private CheckBox switchPush ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before setContentView installs the layout, so this
		// call stays ahead of it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE) ;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		switch3g = (CheckBox)findViewById(R.id.setting_check_3g) ;
		// The listener is attached before setChecked, so if the stored value differs from the
		// box's current state, restoring it fires the listener, which writes that same value back.
		switch3g.setOnCheckedChangeListener(checkListener);
		switch3g.setChecked(NetworkHelper.getInstance(getApplicationContext()).get3GSwitch());
		switchWiFi = (CheckBox)findViewById(R.id.setting_check_wifi) ;
		switchWiFi.setOnCheckedChangeListener(checkListener);
		switchWiFi.setChecked(NetworkHelper.getInstance(getApplicationContext()).getWifiSwitch());
		switchPush = (CheckBox)findViewById(R.id.setting_check_push) ;
		switchPush.setOnCheckedChangeListener(checkListener);
	}
	
	/**
	 * finish ends this activity, so the previous activity on the back stack is shown again.
	 */
	public void onBackBtnClick(View view){
		finish() ;
	}
	
	public void toFeedbackActivity(View view){
		Intent intent = new Intent(SettingActivity.this, FeedbackActivity.class) ;
		startActivity(intent) ;
	}
	
	public void toIntroActivity(View view){
		Intent intent = new Intent(SettingActivity.this, IntroActivity.class) ;
		startActivity(intent) ;
	}
	
	
	public void clearCache(View view){
		// The cache is opened with the application context, so it does not hold a reference to
		// this activity; the dialog appears only after clear returns.
		ACache cache = ACache.get(MyApp.getInstance().getApplicationContext()) ;
		cache.clear() ;
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("成功清除缓存!")
		.setPositiveButton("确定",
				null) ;
                builder.show() ;
	}
	
	
	/**
	 * One listener serves all three boxes and tells them apart by comparing references with the
	 * fields, so those fields must be assigned before any box can fire it.
	 */
	CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(buttonView == switch3g){
				if(isChecked){
					NetworkHelper.getInstance(SettingActivity.this.getApplicationContext()).set3GSwitch(true);
					// Reads the switch back from NetworkHelper after storing it, so the log shows
					// the value that was saved.
					Log.e("SettingActivity", Boolean.toString(NetworkHelper.getInstance(SettingActivity.this.getApplicationContext()).get3GSwitch())+".......") ;
				}
				else{
					NetworkHelper.getInstance(SettingActivity.this.getApplicationContext()).set3GSwitch(false);
					Log.e("SettingActivity", Boolean.toString(NetworkHelper.getInstance(SettingActivity.this.getApplicationContext()).get3GSwitch())+".......") ;
				}
			}
			else if(buttonView == switchWiFi){
				if(isChecked){
					NetworkHelper.getInstance(SettingActivity.this.getApplicationContext()).setWifiSwitch(true);
					Log.e("SettingActivity", Boolean.toString(NetworkHelper.getInstance(SettingActivity.this.getApplicationContext()).getWifiSwitch())+".......") ;
				}
				else{
					NetworkHelper.getInstance(SettingActivity.this.getApplicationContext()).setWifiSwitch(false);
					Log.e("SettingActivity", Boolean.toString(NetworkHelper.getInstance(SettingActivity.this.getApplicationContext()).getWifiSwitch())+".......") ;
				}
			}
			else if(buttonView == switchPush){
				
			}
			
		}
	};
	
}
