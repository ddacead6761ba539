/*
 * Shows one video's title, length, type and description. The values are read once from the
 * argument bundle under the keys "videoTitle", "videoTime", "videoType" and "videoDesc" and copied
 * into four text views. The caller must attach these arguments before the view is created, because
 * getArguments is used without a null check.
 */
package com.cyvelix.lntv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvelix.lntv.R;

public class VideoInfoFragment extends Fragment {
	private TextView nameTextView;
	private TextView timeTextView;
	private TextView typeTextView;
	private TextView descTextView;
	/**
	 * These empty-string defaults are always overwritten in onCreateView, and Bundle.getString
	 * returns null for a missing key rather than keeping them.
	 */
	private String videoType = "";
	private String videoTitle = "";
	private String videoTime = "";
	private String videoDesc = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_info, container,
				false);
		Bundle bundle = getArguments();
		videoType = bundle.getString("videoType");
		videoTitle = bundle.getString("videoTitle");
		videoTime = bundle.getString("videoTime");
		videoDesc = bundle.getString("videoDesc");
		nameTextView = (TextView) view.findViewById(R.id.video_info_videoname);
		timeTextView = (TextView) view.findViewById(R.id.video_info_videotime);
		typeTextView = (TextView) view.findViewById(R.id.video_info_videotype);
		descTextView = (TextView) view.findViewById(R.id.video_info_videodesc);
		nameTextView.setText(videoTitle);
		timeTextView.setText(videoTime);
		typeTextView.setText(videoType);
		descTextView.setText(videoDesc);
		return view;
	}
}
