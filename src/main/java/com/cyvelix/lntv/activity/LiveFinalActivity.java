/*
 * Plays a live stream in a Vitamio video view, with a title bar, a play and seek bar, and two tabs
 * of fragments below the player. onCreate reads liveid, guid and title from the Intent, requests
 * the play URL for guid, and when the reply arrives starts playback or waits for a tap, depending
 * on the network check, then opens the programme tab. A one-second Handler loop keeps the time
 * labels and seek bar current. Player info callbacks drive the buffering spinner, the
 * download-rate text and a single delayed hiding of the bars. Orientation changes switch between
 * the portrait layout with tabs and a landscape full screen, and isFullScreen tells the back and
 * extend buttons which one is active.
 */
package com.cyvelix.lntv.activity;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.fragment.LiveFinalCorrelationFragment;
import com.cyvelix.lntv.fragment.LiveFinalProgrameFragment;
import com.cyvelix.lntv.http.AppConst;
import com.cyvelix.lntv.model.PlayUrl;
import com.cyvelix.lntv.utils.DensityUtil;
import com.cyvelix.lntv.utils.NetworkHelper;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

public class LiveFinalActivity extends FragmentActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {

	// 亮度
	private float mBrightness = -1f;
	// 系统最大音量
	private int mMaxVolume;
	// 当前声音
	private int mVolume = -1;
	// 当前缩放模式
	private int mLayout = 2;

	private VideoView mVideoView;
	private RelativeLayout videoViewLayout;
	private ImageView mOperationBg;
	private ImageView mOperationPercent;
	private AudioManager mAudioManager;

	private Button liveFinalProgrameBtn;
	private Button liveFinalCorrelationBtn;

	// 节目fragment指示线
	private View navLine1;
	// 相关fragment指示线
	private View navLine2;

	private String liveid = "";
	private String guid = "";

	private FragmentTransaction ft;
	private LiveFinalProgrameFragment programeFragment;
	private LiveFinalCorrelationFragment correlationFragment;
	private Fragment lastshowFragment;

	private TextView titleText;
	private String title;
	private ImageView backImage;

	private Handler handler = new Handler();

	private RelativeLayout titleLayout;

	private LinearLayout doubleBtnLayout;
	private FrameLayout frameLayout;

	/**
	 * Height in pixels of the player in portrait, set in onCreate from 250dp and restored on every
	 * return to portrait.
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
	 * Stream duration in milliseconds, reread on each tick because it can still be unknown when
	 * the first ticks run.
	 */
	private long total;

	// 接口返回播放URL
	private String playUrl;
	/**
	 * Becomes true on the first buffering end so that the hide task is scheduled only once.
	 */
	private boolean isHaveTask = false;
	// 播放控制栏
	private LinearLayout progressLayout;
	private ProgressBar progressBar;
	private TextView downloadRateTextView, loadRateTextView;

	// 设置seekBar进度条替TextView进度变化
	Runnable mTimerTask = new Runnable() {
		public void run() {
			// The seek bar's range is the duration in milliseconds, so a bar position equals a
			// time position.
			total = mVideoView.getDuration();
			seekBar.setMax((int) total);
			// For example, a total of 125000 ms gives m = 2 and s = 5 and displays "/02:05".
			// Minutes are not wrapped into hours, so 4000000 ms shows as "/66:40".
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
					// The bar follows playback only while the user is not holding it, so a drag in
					// progress is not overwritten.
					if (!seekBar.isPressed()) { // 如果没有拖动的话，跟随播放移动
						int progress = (int) mVideoView.getCurrentPosition();
						seekBar.setProgress(progress);
					}
				}
				// Reposts itself each tick until the screen is destroyed or mVideoView is null.
				handler.postDelayed(mTimerTask, 1000);
			}
		};
	};

	private Timer timer = new Timer();
	/**
	 * Hides the title and control bars once, three seconds after the first buffering end. The
	 * Timer is cancelled afterwards, or when the screen is destroyed, and cannot be scheduled
	 * again, so isHaveTask keeps schedule() to a single call.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			// TimerTask runs on the Timer's own thread, so the views are changed on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					titleLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
					isClearLayout = true;
					timer.cancel();
				}
			});
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// When the check returns false, onCreate stops before any view is looked up or any tick is
		// posted. The null checks in the lifecycle methods cover this case.
		if (!LibsChecker.checkVitamioLibs(this))
			return;

		setContentView(R.layout.activity_live_final);
		findview();

		videoViewHeight = DensityUtil.dipToPx(this, 250);

		Intent intent = getIntent();
		liveid = intent.getStringExtra("liveid");
		guid = intent.getStringExtra("guid");
		title = intent.getStringExtra("title");
		titleText.setText(title);

		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnInfoListener(this);

		mAudioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
		mMaxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// isAutoPaly runs inside this call before the request is sent, so the spinner or the
		// mobile-data notice is already shown while the reply is pending.
		getPlayurl(guid);

		mVideoView.requestFocus();

		setListener();

		displayMetrics = this.getResources().getDisplayMetrics();

		// 设置进度条为0
		seekBar.setProgress(0);
		// 设置进度条变化定时器
		handler.postDelayed(mTimerTask, 1000);
	}

	private DisplayMetrics displayMetrics;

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
		// Landscape hides the tab area and the tab row and lets the player fill the screen.
		// Portrait brings them back and restores the fixed height.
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

	private void getPlayurl(String guid) {
		// Read before the request, so the decision reflects the network state at the time the
		// screen opened.
		final boolean auto = isAutoPaly();
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.GET, AppConst.getLiveByGuid(
				"http://app.example/player/liveinterface_searchPlayUrlByGuid.do?guid=#guid#",
				guid), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();
				String result = responseInfo.result;
				PlayUrl url = gson.fromJson(result,
						new TypeToken<PlayUrl>() {
						}.getType());
				// Only the PLAYURL450 field is used. It may be null, in which case the play button
				// later does nothing until a URL exists.
				playUrl = url.getPLAYURL450();
				if (auto) {
					// A click goes through the play button's handler, which sets the URI and shows
					// the spinner, so auto-play and a manual tap share one path.
					playBtn.performClick();
				}
				// The programme tab is opened only after the reply, which lets its fragment
				// receive mVideoView once the request has finished.
				liveFinalProgrameBtn.performClick();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Nothing can play: the spinner goes, the error is told and the guide still shows
				progressBar.setVisibility(View.GONE);
				Toast.makeText(LiveFinalActivity.this, "网络错误!", Toast.LENGTH_SHORT).show();
				liveFinalProgrameBtn.performClick();
			}
		});

	}

	/**
	 * 根据设置判断是否需要自动播放
	 * 
	 * @return
	 */
	private boolean isAutoPaly() {
		// Returns false only when the wifi-only switch is on and the device is on mobile data
		// without wifi. In that case the mobile-data notice is shown and playback waits for a tap.
		// Otherwise the spinner is shown and the result is true.
		boolean playable = false;
		// 重置状态
		progressBar.setVisibility(View.GONE);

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

	private void findview() {
		mVideoView = (VideoView) findViewById(R.id.live_final_surface_view);
		mOperationBg = (ImageView) findViewById(R.id.operation_bg);
		mOperationPercent = (ImageView) findViewById(R.id.operation_percent);
		liveFinalProgrameBtn = (Button) findViewById(R.id.liveFinalProgrameBtn);
		liveFinalCorrelationBtn = (Button) findViewById(R.id.liveFinalCorrelationBtn);
		titleText = (TextView) findViewById(R.id.live_final_title_text);
		navLine1 = (View) findViewById(R.id.live_final_nav_line1);
		navLine2 = (View) findViewById(R.id.live_final_nav_line2);
		backImage = (ImageView) findViewById(R.id.live_final_back_imame);
		titleLayout = (RelativeLayout) findViewById(R.id.live_final_title_layout);
		videoViewLayout = (RelativeLayout) findViewById(R.id.live_final_player_layout);
		doubleBtnLayout = (LinearLayout) findViewById(R.id.live_final_double_btn);
		frameLayout = (FrameLayout) findViewById(R.id.liveFinalBottomLayout);
		playBtn = (ImageView) findViewById(R.id.imageView1);
		extend = (ImageView) findViewById(R.id.imageView2);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		totalTime = (TextView) findViewById(R.id.textView2);
		totalTime.setVisibility(View.GONE);
		curTime = (TextView) findViewById(R.id.textView1);
		curTime.setVisibility(View.GONE);
		titleLayout = (RelativeLayout) findViewById(R.id.live_final_title_layout);

		progressBar = (ProgressBar) findViewById(R.id.live_final_progressbar);
		downloadRateTextView = (TextView) findViewById(R.id.live_final_download_textview);
		progressLayout = (LinearLayout) findViewById(R.id.video_final_progress_layout);
	}

	private void setListener() {

		// Tapping the player toggles the title and control bars, and isClearLayout records which
		// state they are in.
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

		liveFinalProgrameBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ft is a shared field: each tab click starts a new transaction here, and
				// addFragmentToStack commits it.
				ft = getSupportFragmentManager().beginTransaction();
				// The fragment is created and added only on the first click. Later clicks just
				// hide the current fragment and show this one, so its state is kept.
				if (programeFragment == null) {
					programeFragment = new LiveFinalProgrameFragment();
					Bundle bundle = new Bundle();
					bundle.putString("liveid", liveid);
					programeFragment.setArguments(bundle);
					ft.add(R.id.liveFinalBottomLayout, programeFragment);
					// The programme fragment is given the player itself, which the related-content
					// fragment does not receive.
					programeFragment.setVideoView(mVideoView);
				}
				addFragmentToStack(programeFragment);
				navLine1.setVisibility(View.VISIBLE);
				navLine2.setVisibility(View.GONE);
				liveFinalProgrameBtn.setTextColor(getResources().getColor(
						R.color.selected));
				liveFinalCorrelationBtn.setTextColor(getResources().getColor(
						R.color.normal));
			}
		});
		liveFinalCorrelationBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ft = getSupportFragmentManager().beginTransaction();
				if (correlationFragment == null) {
					correlationFragment = new LiveFinalCorrelationFragment();
					Bundle bundle = new Bundle();
					bundle.putString("guid", guid);
					correlationFragment.setArguments(bundle);
					ft.add(R.id.liveFinalBottomLayout, correlationFragment);
				}
				addFragmentToStack(correlationFragment);
				navLine1.setVisibility(View.GONE);
				navLine2.setVisibility(View.VISIBLE);
				liveFinalProgrameBtn.setTextColor(getResources().getColor(
						R.color.normal));
				liveFinalCorrelationBtn.setTextColor(getResources().getColor(
						R.color.selected));
			}
		});

		backImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In full screen, back only returns to portrait. The screen closes only from
				// portrait.
				if (isFullScreen) {
					toDefaultScreen();
				} else {
					finish();
				}
			}
		});

		// 拖动进度条跳转
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					mVideoView.seekTo(progress);
					seekBar.setProgress(progress);
				}
			}
		});

		playBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mVideoView.isPlaying()) {
					mVideoView.pause();
					playBtn.setBackgroundResource(R.drawable.play);
				} else {
					// The URI is set only once and only for a URL beginning with "http:". Later
					// taps just resume the player that is already set.
					if (!mVideoView.hasVideoURI()) {
						if (playUrl != null && playUrl.startsWith("http:")) {
							mVideoView.setVideoURI(Uri.parse(playUrl));
							findViewById(R.id.container_2g3g).setVisibility(
									View.GONE);
							progressBar.setVisibility(View.VISIBLE);
						}
					} else
						mVideoView.start();
					// The icon switches to stop in both branches, including when no URI could be
					// set.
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

		// The listener set here is the one that stays on the seek bar.
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					int process = seekBar.getProgress();
					int max = seekBar.getMax();
					if (mVideoView != null) {
						// Maps the bar position to a time. With max = 600000 and a drag to 150000
						// on a 600000 ms stream, it seeks to 600000 * 150000 / 600000 = 150000 ms.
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
		// Hides the previously shown tab before showing the new one, so only one fragment is
		// visible in the bottom layout.
		if (lastshowFragment != null) {
			ft.hide(lastshowFragment);
		}
		ft.show(fragment);
		lastshowFragment = fragment;
		// The commit is allowed even after the state has been saved, since a tab click can come
		// from the network reply after the activity has stopped.
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback follows the activity lifecycle: it pauses when the screen leaves the foreground
		// and resumes when it returns.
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
		super.onDestroy();
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		// Removing the tick and cancelling the timer stop both loops from touching views after
		// destruction.
		handler.removeCallbacks(mTimerTask);
		timer.cancel();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	private boolean needResume = true;

	/**
	 * stopPlayer, startPlayer and isPlaying guard against a null player so that onInfo can use
	 * them without any checks of its own.
	 */
	private void stopPlayer() {
		if (mVideoView != null) {
			mVideoView.pause();
		}
	}

	private void startPlayer() {
		if (mVideoView != null) {
			mVideoView.start();
		}
	}

	private boolean isPlaying() {
		if (mVideoView != null && mVideoView.isPlaying())
			return true;
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		// At the start of buffering, playback is paused if it was running, and the spinner and
		// download rate are shown.
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (isPlaying()) {
				stopPlayer();
				needResume = true;
			}
			progressBar.setVisibility(View.VISIBLE);
			downloadRateTextView.setVisibility(View.VISIBLE);
			break;
		// At the end of buffering, the player is started again when needResume is set and the
		// buffering views are hidden. The first time this happens, the bars are set to hide after
		// 3000 ms.
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (needResume)
				startPlayer();
			progressBar.setVisibility(View.GONE);
			downloadRateTextView.setVisibility(View.GONE);
			if (!isHaveTask) {
				timer.schedule(task, 3000);
				isHaveTask = !isHaveTask;
			}
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			// extra holds the rate value reported by the player, and it is shown with a "kb/s"
			// suffix.
			downloadRateTextView.setText("" + extra + "kb/s" + "  ");
			break;
		}
		// Returning true marks every info event as handled.
		return true;
	}

}
