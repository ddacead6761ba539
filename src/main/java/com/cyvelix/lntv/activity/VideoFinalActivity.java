/*
 * Plays one video, chosen by the media id in the intent, with controls above two tabbed panels.
 * onCreate wires the listeners and then requests the video info. Its reply fills the description
 * fields and playUrl, may press the play button, and presses the info tab, which builds the info
 * fragment from those fields. A Runnable reposts itself every second to update the seek bar and
 * the time labels. Player info events show the spinner and download rate while buffering and
 * schedule a one-time hide of the bars. Rotating the screen switches between a full-screen player
 * and the portrait layout with the tabs.
 */
package com.cyvelix.lntv.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.fragment.VideoFinalCorrelationFragment;
import com.cyvelix.lntv.fragment.VideoInfoFragment;
import com.cyvelix.lntv.http.AppConst;
import com.cyvelix.lntv.model.VideoInfo;
import com.cyvelix.lntv.utils.DensityUtil;
import com.cyvelix.lntv.utils.NetworkHelper;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts the video player in the upper area and two tabbed fragments below it: the video's info
 * and the related videos. Completion closes the screen; buffering info drives the spinner and
 * auto-hides the controls.
 */
public class VideoFinalActivity extends FragmentActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {

	private VideoView mVideoView;
	private RelativeLayout videoViewLayout;

	private Button videoFinalInfoBtn;
	private Button videoFinalCorrelationBtn;

	// 简介fragment指示线
	private View navLine1;
	// 相关fragment指示线
	private View navLine2;

	/**
	 * Both ids come from the intent and are handed to the related-videos fragment when it is first
	 * created.
	 */
	private String mediaid = "";
	private String columcode = "";

	// 接口返回的视频信息
	private String videoType = "";
	/**
	 * These fields are filled by the video-info reply and copied into the info fragment's
	 * arguments only when that fragment is created.
	 */
	private String videoTitle = "";
	private String videoTime = "";
	private String videoDesc = "";

	/**
	 * A new transaction is begun on each tab click and committed by addFragmentToStack, so it is
	 * valid only between those two calls.
	 */
	private FragmentTransaction ft;
	private VideoInfoFragment infoFragment;
	private VideoFinalCorrelationFragment correlationFragment;
	/**
	 * This is the fragment hidden on the next tab switch; it is null until the first switch.
	 */
	private Fragment lastshowFragment;

	private TextView titleText;
	private ImageView backImage;

	/**
	 * The handler is created on the UI thread, so mTimerTask runs there and may touch views.
	 */
	private Handler handler = new Handler();

	private RelativeLayout titleLayout;

	private LinearLayout doubleBtnLayout;
	private FrameLayout frameLayout;

	/**
	 * This is the player height in portrait mode, restored when the screen returns from landscape.
	 */
	private int videoViewHeight;

	// 是否是全屏
	private boolean isFullScreen = false;

	// 控制栏是否已隐藏
	private boolean isClearLayout = false;
	private ImageView playBtn;
	private SeekBar seekBar;
	private ImageView extend;
	private TextView totalTime;
	private TextView curTime;
	/**
	 * The duration is in milliseconds; it also becomes the seek bar's max, so seek bar progress is
	 * a position in milliseconds.
	 */
	private long total;

	// 接口返回播放URL
	private String playUrl;
	/**
	 * A TimerTask can be scheduled only once, and the Timer is cancelled after it runs, so this
	 * flag limits scheduling to the first buffering end.
	 */
	private boolean isHaveTask = false;
	// 播放控制栏
	private LinearLayout progressLayout;
	private ProgressBar progressBar;
	private TextView downloadRateTextView;

	// 设置seekBar进度条替TextView进度变化
	Runnable mTimerTask = new Runnable() {
		public void run() {
			total = mVideoView.getDuration();
			seekBar.setMax((int) total);
			// The time is split into minutes and seconds, each padded to two digits. For example,
			// 125000 ms gives m = 2 and s = 5000 / 1000 = 5, so the label is "/02:05". Minutes do
			// not roll over into hours, so 3900000 ms shows as "65:00".
			int m = (int) (total / 1000 / 60);
			int s = (int) ((total % (1000 * 60)) / 1000);
			String mm = "", ss = "";

			if (m < 10)
				mm = "0" + m;
			else
				mm = "" + m;

			if (s < 10)
				ss = "0" + s;
			else
				ss = "" + s;

			totalTime.setText("/" + mm + ":" + ss);

			int cp = (int) mVideoView.getCurrentPosition();// 获取当前进度

			m = cp / 1000 / 60;
			s = (cp % (1000 * 60)) / 1000;
			if (m < 10)
				mm = "0" + m;
			else
				mm = "" + m;

			if (s < 10)
				ss = "0" + s;
			else
				ss = "" + s;

			curTime.setText(mm + ":" + ss);
			if (mVideoView != null) {
				if (mVideoView.isPlaying()) { // 如果正在播放
					// The bar is left alone while the user holds it, so a drag is not pulled back
					// to the playing position.
					if (!seekBar.isPressed()) { // 如果没有拖动的话，跟随播放移动
						int progress = (int) mVideoView.getCurrentPosition();
						seekBar.setProgress(progress);
					}
				}
				// The task reposts itself each second until onDestroy removes it from the handler.
				handler.postDelayed(mTimerTask, 1000);
			}
		};
	};

	private Timer timer = new Timer();
	/**
	 * Hides the title and control bars once, three seconds after the first buffering end.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			// Timer tasks run on the Timer's own thread, so the view changes are posted to the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					titleLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
					isClearLayout = true;
					// Cancelling the Timer ends its thread, and nothing else is ever scheduled on
					// it.
					timer.cancel();
				}
			});
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature is requested before setContentView, which Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// When the library check fails, onCreate returns before any view or listener is set. That
		// is why the lifecycle methods below check mVideoView for null.
		if (!LibsChecker.checkVitamioLibs(this))
			return;

		setContentView(R.layout.activity_video_final);
		findview();

		// 250 dp is converted to pixels for the portrait player height used in
		// onConfigurationChanged.
		videoViewHeight = DensityUtil.dipToPx(this, 250);

		Intent intent = getIntent();
		mediaid = intent.getStringExtra("mediaid");
		columcode = intent.getStringExtra("columcode");
		// The title from the intent stays shown until other code changes it.
		titleText.setText(intent.getStringExtra("videoname"));

		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnInfoListener(this);

		setListener();

		// The success callback clicks playBtn and the info tab, so both need their listeners.
		getVideoInfo(mediaid);

		mVideoView.requestFocus();

		// 设置进度条为0
		seekBar.setProgress(0);
		// 设置进度条变化定时器
		handler.postDelayed(mTimerTask, 1000);
	}

	// 全屏播放模式
	private void doFullScreen() {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	// 默认的播放模式
	private void toDefaultScreen() {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the tabs and the fragment area and lets the player layout fill the
		// parent. Portrait shows them again and restores the player to videoViewHeight.
		// isFullScreen records which layout is current for the back and extend buttons.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			frameLayout.setVisibility(View.GONE);
			doubleBtnLayout.setVisibility(View.GONE);
			videoViewLayout.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mVideoView.setVideoLayout(0, 0);
			isFullScreen = true;

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			frameLayout.setVisibility(View.VISIBLE);
			doubleBtnLayout.setVisibility(View.VISIBLE);
			videoViewLayout.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, videoViewHeight));
			mVideoView.setVideoLayout(0, 0);
			isFullScreen = false;
		}
	}

	/**
	 * 根据媒体id获取视频信息及播放地址
	 */
	private void getVideoInfo(String mediaid) {
		// Auto play is decided before the request is sent, and isAutoPaly also shows either the
		// spinner or the mobile-data notice at once.
		final boolean auto = isAutoPaly();
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.GET, AppConst.getVideoInfoByMediaid(mediaid),
				new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();
				VideoInfo info = gson.fromJson(responseInfo.result,
						new TypeToken<VideoInfo>() {
						}.getType());
				videoType = info.getVodType();
				videoTitle = info.getTitle();
				videoTime = info.getVideotime();
				videoDesc = info.getDescription();
				// The play button uses playUrl only when it starts with "http:".
				playUrl = info.getPlayurl();
				if (auto) {
					// performClick runs the play listener, which sets the URI on the first press
					// because none is set yet.
					playBtn.performClick();
				}
				// Shows the info tab once the info has arrived, made anew if it was opened before.
				if (infoFragment != null) {
					getSupportFragmentManager().beginTransaction().remove(infoFragment).commitAllowingStateLoss();
					infoFragment = null;
				}
				// The click builds a new info fragment from the fields just filled, and shows it.
				videoFinalInfoBtn.performClick();
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	/**
	 * 根据设置判断是否需要自动播放
	 * 
	 * @return
	 */
	private boolean isAutoPaly() {
		// The result is false only when the Wi-Fi switch is on and the device is on mobile data
		// without Wi-Fi. In that case the notice is shown, the spinner is hidden, and the user
		// must press play. Every other combination shows the spinner and returns true.
		boolean playable = false;
		NetworkHelper helper = NetworkHelper.getInstance(getApplicationContext());
		// 开启wifi检测，使用的是流量(非wifi网络)
		if (helper.getWifiSwitch() && helper.getNetMobile()
				&& !helper.getNetWiFi()) {
			findViewById(R.id.container_2g3g).setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			playable = true;
		}
		return playable;
	}

	/**
	 * Must run after setContentView and before any listener or callback reads these views.
	 */
	private void findview() {
		mVideoView = (VideoView) findViewById(R.id.video_final_surface_view);
		videoFinalInfoBtn = (Button) findViewById(R.id.videoFinalInfoBtn);
		videoFinalCorrelationBtn = (Button) findViewById(R.id.videoFinalCorrelationBtn);
		titleText = (TextView) findViewById(R.id.video_final_title_text);
		navLine1 = (View) findViewById(R.id.video_final_nav_line1);
		navLine2 = (View) findViewById(R.id.video_final_nav_line2);
		backImage = (ImageView) findViewById(R.id.video_final_back_imame);
		titleLayout = (RelativeLayout) findViewById(R.id.video_final_title_layout);
		videoViewLayout = (RelativeLayout) findViewById(R.id.video_final_player_layout);
		doubleBtnLayout = (LinearLayout) findViewById(R.id.video_final_double_btn);
		frameLayout = (FrameLayout) findViewById(R.id.videoFinalBottomLayout);
		playBtn = (ImageView) findViewById(R.id.imageView1);
		extend = (ImageView) findViewById(R.id.imageView2);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		totalTime = (TextView) findViewById(R.id.textView2);
		curTime = (TextView) findViewById(R.id.textView1);
		progressBar = (ProgressBar) findViewById(R.id.video_final_progressbar);
		downloadRateTextView = (TextView) findViewById(R.id.video_final_download_textview);
		progressLayout = (LinearLayout) findViewById(R.id.video_final_progress_layout);
	}

	private void setListener() {

		// A tap on the player area toggles both bars. The timer task sets isClearLayout to true,
		// so the first tap after the auto-hide shows the bars again.
		videoViewLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isClearLayout) {
					titleLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.VISIBLE);
					isClearLayout = false;
				} else {
					titleLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
					isClearLayout = true;
				}

			}
		});

		videoFinalInfoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ft = getSupportFragmentManager().beginTransaction();
				// The fragment is created and added only once; later clicks only hide the current
				// panel and show this one.
				if (infoFragment == null) {
					infoFragment = new VideoInfoFragment();
					Bundle bundle = new Bundle();
					bundle.putString("videoType", videoType);
					bundle.putString("videoTitle", videoTitle);
					bundle.putString("videoTime", videoTime);
					bundle.putString("videoDesc", videoDesc);
					infoFragment.setArguments(bundle);
					ft.add(R.id.videoFinalBottomLayout, infoFragment);
				}
				addFragmentToStack(infoFragment);
				navLine1.setVisibility(View.VISIBLE);
				navLine2.setVisibility(View.GONE);
				videoFinalInfoBtn.setTextColor(getResources().getColor(
						R.color.selected));
				videoFinalCorrelationBtn.setTextColor(getResources().getColor(
						R.color.normal));
			}
		});
		videoFinalCorrelationBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ft = getSupportFragmentManager().beginTransaction();
				// Created once with the ids as arguments. It also gets the title view, the player,
				// this transaction and the info button.
				if (correlationFragment == null) {
					correlationFragment = new VideoFinalCorrelationFragment();
					Bundle bundle = new Bundle();
					bundle.putString("mediaid", mediaid);
					bundle.putString("columcode", columcode);
					correlationFragment.setArguments(bundle);
					correlationFragment.setTitleTextView(titleText);
					correlationFragment.setVideoView(mVideoView);
					correlationFragment.setFragmentTransaction(ft);
					correlationFragment.setInfoButton(videoFinalInfoBtn);
					ft.add(R.id.videoFinalBottomLayout, correlationFragment);
				}
				addFragmentToStack(correlationFragment);
				navLine1.setVisibility(View.GONE);
				navLine2.setVisibility(View.VISIBLE);
				videoFinalInfoBtn.setTextColor(getResources().getColor(
						R.color.normal));
				videoFinalCorrelationBtn.setTextColor(getResources().getColor(
						R.color.selected));
			}
		});

		backImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In full screen, back returns to portrait instead of closing the screen.
				if (isFullScreen) {
					toDefaultScreen();
				} else {
					finish();
				}
			}
		});

		playBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A press while playing pauses. Otherwise, without a URI the first press loads
				// playUrl (only an http: URL), hides the mobile-data notice and shows the spinner.
				// Later presses resume with start().
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
					playBtn.setBackgroundResource(R.drawable.play);
				} else {
					if (!mVideoView.hasVideoURI()) {
						if (playUrl != null && playUrl.startsWith("http:")) {
							mVideoView.setVideoURI(Uri.parse(playUrl));
							findViewById(R.id.container_2g3g).setVisibility(
									View.GONE);
							progressBar.setVisibility(View.VISIBLE);
						}
					} else
						mVideoView.start();
					playBtn.setBackgroundResource(R.drawable.stop);
				}

			}
		});

		// 全屏、半屏切换
		extend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFullScreen) {
					toDefaultScreen();
				} else {
					doFullScreen();
				}

			}
		});

		// 拖动进度条跳转
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only drags by the user seek; setProgress calls from mTimerTask pass fromUser as
				// false and are ignored.
				if (fromUser) {
					int process = seekBar.getProgress();
					int max = seekBar.getMax();
					if (mVideoView != null) {
						// The target is duration times progress divided by max. Because max is the
						// duration, this equals the progress; for example, 120000 × 30000 / 120000
						// = 30000 ms.
						mVideoView.seekTo(mVideoView.getDuration() * process / max);
						seekBar.setProgress(process);
						// 拖动后继续播放
						mVideoView.start();
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

	}

	/**
	 * 显示fragment
	 * 
	 * @param fragment
	 */
	private void addFragmentToStack(Fragment fragment) {
		// The caller must have begun ft. This method hides the previously shown fragment, shows
		// the new one and commits the transaction, allowing state loss so a commit after the state
		// is saved does not throw.
		if (lastshowFragment != null) {
			ft.hide(lastshowFragment);
		}
		ft.show(fragment);
		lastshowFragment = fragment;
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mVideoView is null when onCreate returned early at the library check.
		if (mVideoView != null) {
			mVideoView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mVideoView != null) {
			mVideoView.resume();
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the posted Runnable stops mTimerTask from rescheduling after the screen is
		// gone, and cancelling the Timer drops a hide task that has not run yet.
		super.onDestroy();
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		handler.removeCallbacks(mTimerTask);
		timer.cancel();
	}

	/**
	 * 播放完毕关闭页面
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// When buffering starts, playback pauses and the spinner and rate are shown. When it ends,
		// playback restarts, they are hidden, and on the first end only, the bars are set to hide
		// after 3000 ms.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (mVideoView.isPlaying())
				mVideoView.pause();
			progressBar.setVisibility(View.VISIBLE);
			downloadRateTextView.setVisibility(View.VISIBLE);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			mVideoView.start();
			progressBar.setVisibility(View.GONE);
			downloadRateTextView.setVisibility(View.GONE);
			if (!isHaveTask) {
				timer.schedule(task, 3000);
				isHaveTask = !isHaveTask;
			}
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			// extra holds the rate, shown for example as "256kb/s  ".
			downloadRateTextView.setText("" + extra + "kb/s" + "  ");
			break;
		}
		// Every info event is reported as handled, including the ones not listed.
		return true;
	}

}
