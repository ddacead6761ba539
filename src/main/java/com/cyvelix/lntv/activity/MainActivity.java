/*
 * Builds the home screen: four radio-button tabs in a horizontally scrolling strip above a
 * ViewPager of fragments, plus three icons that open the scanning, search and setting screens.
 * onCreate must call findViewById before initView and setListener, because both use the views it
 * caches. Tabs and pages drive each other: a page change clicks the matching radio button, and
 * checking a button moves the pager and scrolls the strip. It also starts an update check and
 * statistics reporting, and makes back require a second press within two seconds to exit.
 */
package com.cyvelix.lntv.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.adapter.TabFragmentPagerAdapter;
import com.cyvelix.lntv.ui.SyncHorizontalScrollView;
import com.cyvelix.lntv.utils.ScanningMain;
import com.cyvelix.lntv.utils.SettingHelper;

public class MainActivity extends FragmentActivity {
	private SyncHorizontalScrollView horizontalScrollView;
	private RadioGroup tabRadioGroup;
	private ViewPager viewPager;
	private TabFragmentPagerAdapter tabFragmentPagerAdapter;
	/**
	 * Width in pixels of one tab button, a quarter of the strip width.
	 */
	private int indicatorWidth;
	private ImageView erweiImageView, searchImageView, settingImageView;
	/**
	 * The order and count of these titles fix the radio button ids (0 to 3), and the same array
	 * goes to the pager adapter, so a button id equals its page index.
	 */
	private String[] navTitleArray = new String[] { "首页", "直播", "视频", "新闻" };
	private LayoutInflater layoutInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		try {
			String versionName = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		this.findViewById();
		this.initView();
		this.setListener();
		// The update check runs once per creation, and Baidu Mobile Statistics is configured with
		// a fixed channel; onResume and onPause report each visit to it.
		SettingHelper.getInstance(this).isNeedUpdate();
		StatService.setAppChannel(this, "testmarket", true);
		StatService.setOn(this, 1);
		StatService.setDebugOn(false);
	};

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * This overload takes no arguments; the calls inside resolve to Activity.findViewById(int) and
	 * only cache the views.
	 */
	private void findViewById() {
		horizontalScrollView = (SyncHorizontalScrollView) findViewById(R.id.mainHorizontalScrollView);
		tabRadioGroup = (RadioGroup) findViewById(R.id.mainNavRadioGroup);
		viewPager = (ViewPager) findViewById(R.id.mainViewPager);
		erweiImageView = (ImageView) findViewById(R.id.main_erwei_imageview);
		searchImageView = (ImageView) findViewById(R.id.main_search_imageview);
		settingImageView = (ImageView) findViewById(R.id.main_setting_imageview);

	}

	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		horizontalScrollView.setLayoutParams(new RelativeLayout.LayoutParams(
				dm.widthPixels - 10, ViewGroup.LayoutParams.WRAP_CONTENT));

		// For example, on a 1080-pixel display the strip is 1070 wide and each tab gets 1070 / 4 =
		// 267 pixels, with integer division dropping the remainder.
		indicatorWidth = (dm.widthPixels - 10) / 4;

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.initNavigationHSV();

		tabFragmentPagerAdapter = new TabFragmentPagerAdapter(
				getSupportFragmentManager(), navTitleArray);
		viewPager.setAdapter(tabFragmentPagerAdapter);
	}

	private void initNavigationHSV() {
		// Clearing first keeps repeated calls from adding duplicate tabs.
		tabRadioGroup.removeAllViews();
		for (int i = 0; i < navTitleArray.length; i++) {
			RadioButton radioButton = (RadioButton) layoutInflater.inflate(
					R.layout.radiogroup_item, null);
			// The id is the loop index, which onCheckedChanged uses both as a child position and
			// as a page number.
			radioButton.setId(i);
			radioButton.setText(navTitleArray[i]);
			radioButton.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth,
					ViewGroup.LayoutParams.MATCH_PARENT));
			tabRadioGroup.addView(radioButton);
			if (i == 0) {
				// No checked-change listener exists yet, because setListener runs after initView,
				// so this does not move the pager.
				radioButton.setChecked(true);
			}
		}
	}

	private void setListener() {
		erweiImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						ScanningMain.class);
				startActivity(intent);
			}
		});
		searchImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						SearchActivity.class);
				startActivity(intent);
			}
		});
		settingImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						SettingActivity.class);
				startActivity(intent);
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The size check keeps getChildAt from returning null when the pager has more
				// pages than buttons.
				if (tabRadioGroup != null
						&& tabRadioGroup.getChildCount() > position) {
					((RadioButton) tabRadioGroup.getChildAt(position))
							.performClick();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		tabRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (tabRadioGroup.getChildAt(checkedId) != null) {
							viewPager.setCurrentItem(checkedId);

							// Tabs 0 and 1 start from 0, so subtracting the third tab's left edge
							// gives a negative target, and the scroll view stops at its start.
							// With 267-pixel tabs side by side, checking tab 3 gives 801 - 534 =
							// 267, a scroll of one tab width.
							int scrollX = (checkedId > 1) ? ((RadioButton) tabRadioGroup
									.getChildAt(checkedId)).getLeft() : 0;
							// This reads child 2, so it needs at least three tabs.
							scrollX -= ((RadioButton) tabRadioGroup
									.getChildAt(2)).getLeft();
							// smoothScrollTo(int fx, int fy)
							// 方法用于完成ScrollView滚动时的平滑滚动处理
							horizontalScrollView.smoothScrollTo(scrollX, 0);
						}
					}
				});

	}

	// 再按退出程序
	private long mExitTime;

	// 添加对back键的控制
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first press always shows the toast. Any press more
			// than 2000 ms after the last toast restarts the window instead of exiting.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Returning true consumes the key in both branches, so the default back handling never
			// runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
