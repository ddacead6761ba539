/*
 * Shows a seven-day strip and the programme schedule of one live channel, and plays a chosen
 * programme in a VideoView the host passes in. onCreateView wires the labels and the list, then
 * getLiveDate fetches the days and, on success, clicks the middle label. onClick makes that
 * label's date current and calls getLivePrograme, whose answer is kept only if its date is still
 * current. The inner adapter draws rows from programeList and reads selectedItem, selectedDate and
 * currentDate, which row taps and the row button update before starting playback. Rows with
 * playmark 3 cannot be played.
 */
package com.cyvelix.lntv.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.http.AppConst;
import com.cyvelix.lntv.model.LiveDate;
import com.cyvelix.lntv.model.LivePrograme;

import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 直播 --》 节目单
 */
public class LiveFinalProgrameFragment extends Fragment implements View.OnClickListener {

	private TextView weekText1;
	private TextView weekText2;
	private TextView weekText3;
	private TextView weekText4;
	private TextView weekText5;
	private TextView weekText6;
	private TextView weekText7;
	private ListView listView;
	/**
	 * Channel id from the fragment arguments, sent with every schedule request.
	 */
	private String liveid = "";
	private LiveProgrameListViewAdapter listViewAdapter;
	/**
	 * Rows of the displayed day, one map per programme with keys starttime, playmark, playurl,
	 * programid and programname; the adapter is built on this list, and it is cleared and refilled
	 * in place.
	 */
	private List<HashMap<String, Object>> programeList;
	/**
	 * Day entries with keys day and date, filled by getLiveDate; the seven labels index into it by
	 * position.
	 */
	private List<HashMap<String, Object>> dateList;
	/**
	 * Row index of the programme being played, -1 when none; reset whenever a new day's schedule
	 * arrives.
	 */
	private int selectedItem = -1;
	/**
	 * selectedDate is the day the playing programme came from, and currentDate is the day whose
	 * schedule is shown; a catch-up row is highlighted only while the two match.
	 */
	private String selectedDate = "";
	private String currentDate = "";
	private String playUrl;

	/**
	 * Player supplied through setVideoView; it must be set before a row or its button is tapped,
	 * since both play through it.
	 */
	private VideoView mVideoView;

	public void setVideoView(VideoView mVideoView) {
		this.mVideoView = mVideoView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_live_final_programe,
				container, false);
		weekText1 = (TextView) view.findViewById(R.id.live_final_week1);
		weekText2 = (TextView) view.findViewById(R.id.live_final_week2);
		weekText3 = (TextView) view.findViewById(R.id.live_final_week3);
		weekText4 = (TextView) view.findViewById(R.id.live_final_week4);
		weekText5 = (TextView) view.findViewById(R.id.live_final_week5);
		weekText6 = (TextView) view.findViewById(R.id.live_final_week6);
		weekText7 = (TextView) view.findViewById(R.id.live_final_week7);

		weekText1.setOnClickListener(this);
		weekText2.setOnClickListener(this);
		weekText3.setOnClickListener(this);
		weekText4.setOnClickListener(this);
		weekText5.setOnClickListener(this);
		weekText6.setOnClickListener(this);
		weekText7.setOnClickListener(this);

		listView = (ListView) view.findViewById(R.id.live_right_listview);
		programeList = new ArrayList<HashMap<String, Object>>();
		dateList = new ArrayList<HashMap<String, Object>>();
		listViewAdapter = new LiveProgrameListViewAdapter(getActivity(),
				programeList);
		listView.setAdapter(listViewAdapter);

		// A tap plays the row unless its playmark is 3; the highlight moves to the row before the
		// player source changes.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (programeList.get(arg2).get("playmark").toString()
						.equals("3")) {
					Toast.makeText(getActivity(), "节目尚未播出！",
							Toast.LENGTH_SHORT).show();
				} else {
					selectedDate = currentDate;
					selectedItem = arg2;
					listViewAdapter.notifyDataSetChanged();
					// Playback is stopped first, so the current stream ends before the new source
					// is set.
					mVideoView.stopPlayback();
					playUrl = programeList.get(arg2).get("playurl").toString();
					if (playUrl.startsWith("http:")) {
						mVideoView.setVideoURI(Uri.parse(playUrl));
					} else {
						mVideoView.setVideoPath(playUrl);
					}
				}
			}
		});

		// Requires an arguments bundle; liveid is read here, before the date request whose success
		// clicks a label that sends it.
		liveid = getArguments().getString("liveid");

		getLiveDate();
		return view;
	}

	/**
	 * Fetches the day strip for this view; on failure dateList stays empty, so onClick ignores
	 * label taps.
	 */
	private void getLiveDate() {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				"http://app.tvstation.example/tvapp/liveinterface_liveDate.do",
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The user may have left the screen before the dates arrived
						if (!isAdded()) {
							return;
						}
						Gson gson = new Gson();
						List<LiveDate> list = gson.fromJson(
								responseInfo.result,
								new TypeToken<List<LiveDate>>() {
								}.getType());
						// Assumes the response parses to at least seven entries, since the labels
						// below read indices 0 to 6.
						for (int i = 0; i < list.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("day", list.get(i).getDay());
							map.put("date", list.get(i).getDate());
							dateList.add(map);
						}
						weekText1.setText(dateList.get(0).get("day").toString());
						weekText2.setText(dateList.get(1).get("day").toString());
						weekText3.setText(dateList.get(2).get("day").toString());
						weekText4.setText(dateList.get(3).get("day").toString());
						weekText5.setText(dateList.get(4).get("day").toString());
						weekText6.setText(dateList.get(5).get("day").toString());
						weekText7.setText(dateList.get(6).get("day").toString());

						// Index 3, the middle of the seven days, is today; it becomes selectedDate
						// and is auto-selected below.
						selectedDate = dateList.get(3).get("date").toString();
						// performClick runs onClick's week4 case, which sets currentDate, requests
						// that day's schedule and colours the fourth label as selected.
						weekText4.performClick();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (isAdded()) {
							Toast.makeText(getActivity(), "网络错误!", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * date is final so the callback can compare it with currentDate when the answer arrives. For
	 * example, tapping day 2 and then day 5 quickly leaves currentDate at day 5, so the day-2
	 * answer is discarded.
	 */
	private void getLivePrograme(final String date, String liveid) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				AppConst.getLivePrograme(date, liveid),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// An answer for a day that is no longer selected is dropped
						if (!date.equals(currentDate)) {
							return;
						}
						Gson gson = new Gson();
						List<LivePrograme> list = gson.fromJson(
								responseInfo.result,
								new TypeToken<List<LivePrograme>>() {
								}.getType());
						// Clearing the rows and resetting selectedItem keeps a row index from the
						// previous day from highlighting a row of the new one.
						programeList.clear();
						selectedItem = -1;
						for (int i = 0; i < list.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("starttime", list.get(i).getStarttime());
							map.put("playmark", list.get(i).getPlaymark());
							map.put("playurl", list.get(i).getPlayurl());
							map.put("programid", list.get(i).getProgramid());
							map.put("programname", list.get(i).getProgramname());
							programeList.add(map);
							// Scrolls the list to the live programme (playmark 2); if several rows
							// are marked 2, the last one wins.
							if (list.get(i).getPlaymark().equals("2")) {
								listView.setSelection(i);
							}
						}
						listViewAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The previous day's rows do not stay under the newly selected label
						if (date.equals(currentDate)) {
							programeList.clear();
							listViewAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Draws one schedule row per map and styles the time, name and action button by playmark: 2 is
	 * live, 1 is catch-up and 3 is not yet aired.
	 */
	public class LiveProgrameListViewAdapter extends BaseAdapter {

		private List<HashMap<String, Object>> list;
		private Context context;
		private LayoutInflater mInflater;

		/**
		 * The context is used for inflating rows and for colour lookups, so it must be non-null;
		 * the fragment passes getActivity.
		 */
		public LiveProgrameListViewAdapter(Context context,
				List<HashMap<String, Object>> list) {
			this.list = list;
			this.context = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Reuses convertView through its GridHolder, so findViewById runs only when a row is first
		 * inflated.
		 */
		public View getView(final int index, View convertView,
				ViewGroup parent) {
			GridHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.live_programe_listview_item, null);
				holder = new GridHolder();
				holder.timeTextView = (TextView) convertView
						.findViewById(R.id.live_programe_listview_time);
				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.live_programe_listview_name);
				holder.huikanBtn = (Button) convertView
						.findViewById(R.id.live_programe_huikan_btn);

				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}

			holder.timeTextView.setText(list.get(index).get("starttime")
					.toString());
			holder.nameTextView.setText(list.get(index).get("programname")
					.toString());

			// A live row always uses the selected colour, whatever selectedItem is.
			if (list.get(index).get("playmark").toString().equals("2")) {// 正在直播
				holder.huikanBtn.setText("正在直播");
				holder.huikanBtn.setBackgroundResource(R.drawable.programe_zhanwei);
				holder.huikanBtn.setTextColor(context.getResources().getColor(
						R.color.selected));
				holder.timeTextView.setTextColor(context.getResources()
						.getColor(R.color.selected));
				holder.nameTextView.setTextColor(context.getResources()
						.getColor(R.color.selected));
			} else if (list.get(index).get("playmark").toString().equals("1")) { // 回看
				holder.huikanBtn.setText("回看");
				holder.huikanBtn
						.setBackgroundResource(R.drawable.live_final_playback);
				holder.huikanBtn.setTextColor(context.getResources().getColor(
						R.color.playmark3));
				System.out.println(currentDate + "哈哈哈哈哈哈" + selectedDate);
				// == compares references, not content; it matches only when selectedDate was
				// assigned from currentDate itself, as the click handlers do.
				if (selectedItem == index && currentDate == selectedDate) {
					holder.timeTextView.setTextColor(context.getResources()
							.getColor(R.color.selected));
					holder.nameTextView.setTextColor(context.getResources()
							.getColor(R.color.selected));
				} else {
					holder.timeTextView.setTextColor(context.getResources()
							.getColor(R.color.playmark1));
					holder.nameTextView.setTextColor(context.getResources()
							.getColor(R.color.playmark1));
				}
			} else if (list.get(index).get("playmark").toString().equals("3")) { // 未播出
				holder.huikanBtn.setText("");
				holder.huikanBtn.setBackgroundResource(R.drawable.programe_zhanwei);
				holder.timeTextView.setTextColor(context.getResources()
						.getColor(R.color.playmark3));
				holder.nameTextView.setTextColor(context.getResources()
						.getColor(R.color.playmark3));
			}
			// The listener is reattached on every call because a recycled row may now stand for a
			// different index; it reads programeList with that index.
			holder.huikanBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (programeList.get(index).get("playmark").toString()
							.equals("3")) {
						Toast.makeText(getActivity(), "节目尚未播出！",
								Toast.LENGTH_SHORT).show();
					} else {
						// Mirrors the row tap: it marks this row and the shown day as playing,
						// redraws so the highlight moves, then hands the URL to the player.
						selectedDate = currentDate;
						selectedItem = index;
						listViewAdapter.notifyDataSetChanged();
						playUrl = programeList.get(index).get("playurl")
								.toString();
						if (playUrl.startsWith("http:")) {
							mVideoView.setVideoURI(Uri.parse(playUrl));
						} else {
							mVideoView.setVideoPath(playUrl);
						}
					}

				}
			});
			return convertView;
		}

		/**
		 * Caches one row's three views; it is stored as the row view's tag.
		 */
		private class GridHolder {
			TextView timeTextView;
			TextView nameTextView;
			Button huikanBtn;
		}

	}

	@Override
	public void onClick(View v) {
		// Each case makes its date current, requests that day, and colours only its label as
		// selected; until the dates have arrived a tap does nothing.
		if (dateList.isEmpty()) {
			return;
		}
		// Label N uses dateList index N-1. For example, live_final_week5 sets currentDate from
		// dateList.get(4) and colours only weekText5 with selected.
		switch (v.getId()) {
		case R.id.live_final_week1:
			// currentDate is set before the request, so the date check in getLivePrograme accepts
			// this tap's answer and drops any older one still in flight.
			currentDate = dateList.get(0).get("date").toString();
			getLivePrograme(dateList.get(0).get("date").toString(), liveid);
			weekText1.setTextColor(getResources()
					.getColor(R.color.selected));
			weekText2.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText3.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText4.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText5.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText6.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText7.setTextColor(getResources()
					.getColor(R.color.playmark3));
			break;
		case R.id.live_final_week2:
			currentDate = dateList.get(1).get("date").toString();
			getLivePrograme(dateList.get(1).get("date").toString(), liveid);
			weekText1.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText2.setTextColor(getResources()
					.getColor(R.color.selected));
			weekText3.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText4.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText5.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText6.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText7.setTextColor(getResources()
					.getColor(R.color.playmark3));
			
			break;
		case R.id.live_final_week3:
			currentDate = dateList.get(2).get("date").toString();
			getLivePrograme(dateList.get(2).get("date").toString(), liveid);
			weekText1.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText2.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText3.setTextColor(getResources()
					.getColor(R.color.selected));
			weekText4.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText5.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText6.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText7.setTextColor(getResources()
					.getColor(R.color.playmark3));
			break;
		case R.id.live_final_week4:
			currentDate = dateList.get(3).get("date").toString();
			getLivePrograme(dateList.get(3).get("date").toString(), liveid);
			weekText1.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText2.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText3.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText4.setTextColor(getResources()
					.getColor(R.color.selected));
			weekText5.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText6.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText7.setTextColor(getResources()
					.getColor(R.color.playmark3));
			break;
		case R.id.live_final_week5:
			currentDate = dateList.get(4).get("date").toString();
			getLivePrograme(dateList.get(4).get("date").toString(), liveid);
			weekText1.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText2.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText3.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText4.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText5.setTextColor(getResources()
					.getColor(R.color.selected));
			weekText6.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText7.setTextColor(getResources()
					.getColor(R.color.playmark3));
			break;
		case R.id.live_final_week6:
			currentDate = dateList.get(5).get("date").toString();
			getLivePrograme(dateList.get(5).get("date").toString(), liveid);
			weekText1.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText2.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText3.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText4.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText5.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText6.setTextColor(getResources()
					.getColor(R.color.selected));
			weekText7.setTextColor(getResources()
					.getColor(R.color.playmark3));
			break;
		case R.id.live_final_week7:
			currentDate = dateList.get(6).get("date").toString();
			getLivePrograme(dateList.get(6).get("date").toString(), liveid);
			weekText1.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText2.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText3.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText4.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText5.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText6.setTextColor(getResources()
					.getColor(R.color.playmark3));
			weekText7.setTextColor(getResources()
					.getColor(R.color.selected));
			break;
		}
	}

}
