/*
 * Supplies the main tab pages by position: main, live, on-demand and news. The number of pages is
 * the length of the title array.
 */
package com.cyvelix.lntv.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyvelix.lntv.fragment.LiveFragment;
import com.cyvelix.lntv.fragment.MainFragment;
import com.cyvelix.lntv.fragment.NewsFragment2;
import com.cyvelix.lntv.fragment.VideoFragment;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
	private String[] titleArray = null;

	public TabFragmentPagerAdapter(FragmentManager fm, String[] titleArray) {
		super(fm);
		this.titleArray = titleArray;
	}

	/**
	 * 返回指定位置上新建的fragment，超出范围时返回null。
	 * 
	 * @param position
	 *            页面位置
	 * @return Fragment
	 */
	@Override
	public Fragment getItem(int position) {

		// Positions beyond 3 return null, so titleArray should have no more than four entries.
		Fragment fragment = null;
		switch (position) {
		case 0:
			// 主界面
			fragment = new MainFragment();
			break;
		case 1:
			// 直播
			fragment = new LiveFragment();
			break;
		case 2:
			// 点播
			fragment = new VideoFragment();
			break;
		case 3:
			// 资讯
			fragment = new NewsFragment2();
			break;
		default:
			break;
		}
		return fragment;
	}

	// 页面数量与标题数量一致
	@Override
	public int getCount() {
		// titleArray must not be null.
		return titleArray.length;
	}
}
