/*
 * Shows one news channel as flippable pages and pages through the server's list in blocks of 20.
 * Each request goes through the shared manager with a URL built from channel_id, startIndex and
 * startIndex + step. The manager answers through newsDataLoaden, which replaces or extends the
 * list shared with the adapter depending on reLoad. A flip report for the page that is already
 * current refreshes from the start at page 0 and asks for the next block elsewhere. The back key,
 * the back arrow and the controller's finish callback all close the activity with the same
 * transition.
 */
package com.cyvelix.lntv.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aphidmobile.flip.FlipViewController;
import com.cyvelix.lntv.R;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends Activity implements NewsManger.NewsDataLoadedLisener {
	private FlipViewController flipView;
	private MyAdapter adapter;
	/**
	 * This is the same list object the adapter reads. It is only cleared or appended in place,
	 * never reassigned, so the adapter always sees the current items.
	 */
	private List<NewsItemData> list = new ArrayList<NewsItemData>();
	private String uri = "http://app.newsportal.example/lnnews/contentinterface_searchJccontentList.do?";
	private String title;
	private String channel_id;
	private int startIndex = 0;
	/**
	 * Block size: requests cover startIndex to startIndex + step, e.g. 0 to 20, then 20 to 40.
	 */
	private int step = 20;
	private int currentFlipView = 0;
	/**
	 * True means the next successful result replaces the list; false means it is appended. The
	 * retry button keeps whatever value was last set.
	 */
	private boolean reLoad = true;

	private RelativeLayout mLayout, imageLoading, imageLoadFaild;
	private RelativeLayout layoutTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_listview_xw);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		channel_id = intent.getStringExtra("channel_id");
		
		if (title != null) {
			setTitle(title);
		} else {
			// A missing title falls back to a fixed text, so the title views and the adapter are
			// never given null.
			title = "title";
		}
		
		System.out.println("title:" + title + " channel_id:" + channel_id);
		initView();
		// With cached data, the pages are filled at once as if a load had succeeded. onResume,
		// which follows, still requests the first block and replaces them.
		boolean hasCache = NewsManger.getInstance().getNewsItemDataCache(channel_id);
		if (hasCache) {
			System.out.println("有缓存。。。");
			imageLoading.setVisibility(View.GONE);
			newsDataLoaden(NewsManger.SUCCESS);
		}
	}

	private void initView() {

		mLayout = (RelativeLayout) findViewById(R.id.layout_xw);
		flipView = new FlipViewController(this);
		mLayout.addView(flipView);
		imageLoading = (RelativeLayout) findViewById(R.id.image_loading);

		imageLoadFaild = (RelativeLayout) findViewById(R.id.image_news_loadfiald);

		layoutTitle = (RelativeLayout) findViewById(R.id.layout_title);
		layoutTitle.findViewById(R.id.imageview_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toFinish();
			}
		});

		TextView text = (TextView) layoutTitle.findViewById(R.id.textview_item_channel_name);
		text.setText(title);
		imageLoadFaild.setOnClickListener(faildClickListener);//重新加载
		// Flip animation bitmaps use a 16-bit format without alpha.
		flipView.setAnimationBitmapFormat(Bitmap.Config.RGB_565);
		adapter = new MyAdapter(this, flipView, list, title);
		adapter.setBackClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				if (arg0.getTag() != null) { // 带标签的标题：连续翻页回到第一页
					handler.sendEmptyMessage(0);
					// The handler clears this once page 0 is reached. An image click while it is
					// set cancels the run instead of opening the item.
					isFliping =true;
				} else {
					toFinish();
				}
			}
		});

		adapter.setImageClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(isFliping){
					handler.removeMessages(0);
					isFliping =false;
				}else{
					// The adapter tags each image with its content URL, which is passed on as the
					// page to open.
					String uri = (String) v.getTag();
					Intent intent = new Intent();
					intent.setClass(NewsActivity.this, UrlActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("uri", uri);
					startActivity(intent);
					overridePendingTransition(R.anim.left_in, R.anim.main_out);
				}
			}
		});
		flipView.setAdapter(adapter);
		flipView.setFinishListener(new FlipViewController.FinishListener() {

			public void flipFinish() {
				toFinish();
			}
		});
		flipView.setOnViewFlipListener(new FlipViewController.ViewFlipListener() {
			public void onViewFlipped(View view, int position) {
				System.out.println("Flipped to page " + position);
				// A new position is only recorded; the same position reported again triggers a
				// load.
				if (position != currentFlipView) {
					currentFlipView = position;
				} else {
					if (position == 0) { // 刷新
						Toast.makeText(NewsActivity.this, "正在刷新...", Toast.LENGTH_SHORT).show();

						reLoad = true;
						startIndex = 0;
						NewsManger.getInstance().getNewsItemDataFirst(
								uri + "channel_id=" + channel_id + "&startCount=" + startIndex + "&endCount="
										+ (startIndex + step), NewsActivity.this, channel_id);
					} else {
						// Example: with step 20 and startIndex 20, a list of 35 items is below 40,
						// so nothing is requested. A list of 40 moves startIndex to 40 and asks
						// for 40 to 60.
						if (list.size() < startIndex + step) {
							Toast.makeText(NewsActivity.this, "没有更多数据了！", Toast.LENGTH_SHORT).show();
						} else {
							reLoad = false;
							startIndex += step;
							Toast.makeText(NewsActivity.this, "正在加载数据...", Toast.LENGTH_SHORT).show();
							NewsManger.getInstance().getNewsItemDataFirst(
									uri + "channel_id=" + channel_id + "&startCount=" + startIndex + "&endCount="
											+ (startIndex + step), NewsActivity.this, channel_id);
						}

					}
				}
			}
		});
		
	}

	private boolean isFliping=false; 
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			System.out.println("flipView.getSelectedItemPosition():" + flipView.getSelectedItemPosition());
			// Each message steps once and queues the next one after 400 ms until page 0 is
			// selected; removing message 0 stops the run.
			if (flipView.getSelectedItemPosition() == 0) {
				isFliping =false;
			} else {
				flipView.toNext();
				Message message=new Message();
				message.what=0;
				handler.sendMessageDelayed(message, 400);
			}
		};
	};

	protected void queryNextSort() {
		System.out.println("查询下一分类");
		currentFlipView = 0;
		startIndex = 0;
		// channel_id must parse as an integer, or Integer.valueOf throws. A null result from the
		// manager means there is nothing to switch to, and no request is sent.
		String[] titleAndChannelId = NewsManger.getInstance().getNextTitleAndChannelId(Integer.valueOf(channel_id));
		if (titleAndChannelId == null) {
			Toast.makeText(this, "没有更多数据了!", Toast.LENGTH_SHORT).show();
		} else {
			title = titleAndChannelId[0];
			channel_id = titleAndChannelId[1];
			reLoad = true;
			NewsManger.getInstance().getNewsItemDataFirst(
					uri + "channel_id=" + channel_id + "&startCount=" + startIndex + "&endCount=" + (startIndex + step),
					NewsActivity.this, channel_id);
		}
	}

	/**
	 * Mirrors queryNextSort, asking the manager for the preceding channel instead.
	 */
	protected void queryPreviousSort() {
		System.out.println("查询上一分类");

		currentFlipView = 0;
		startIndex = 0;
		String[] titleAndChannelId = NewsManger.getInstance().getPreviousTitleAndChannelId(Integer.valueOf(channel_id));
		if (titleAndChannelId == null) {
			Toast.makeText(this, "没有更多数据了!", Toast.LENGTH_SHORT).show();
		} else {
			title = titleAndChannelId[0];
			channel_id = titleAndChannelId[1];
			reLoad = true;
			NewsManger.getInstance().getNewsItemDataFirst(
					uri + "channel_id=" + channel_id + "&startCount=" + startIndex + "&endCount=" + (startIndex + step),
					NewsActivity.this, channel_id);

		}
	}

	private void toFinish() {
		NewsActivity.this.finish();
		NewsActivity.this.overridePendingTransition(R.anim.main_in, R.anim.left_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		flipView.onResume();
		// Every resume restarts from the first block and replaces the list, so pages loaded
		// further on are dropped.
		reLoad = true;
		startIndex = 0;
		NewsManger.getInstance().getNewsItemDataFirst(
				uri + "channel_id=" + channel_id + "&startCount=" + startIndex + "&endCount=" + (startIndex + step),
				NewsActivity.this, channel_id);
	}

	@Override
	protected void onPause() {
		super.onPause();

		flipView.onPause();
	}

	@Override
	public void newsDataLoaden(int type) {
		imageLoading.setVisibility(View.GONE);
		// Any type other than FAILD counts as success. The title bar shown during a retry is
		// hidden again once data arrives.
		if (type != NewsManger.FAILD) {
			layoutTitle.setVisibility(View.GONE);
			if (reLoad) {
				list.clear();
			}
			// Appending adds the manager's whole current list, so for a further block that list
			// must hold only the new items.
			list.addAll(NewsManger.getInstance().getNewsItemlist());
			for (int i = 0; i < list.size(); i++) {
				System.out.println(list.get(i).getTitle() + ":" + list.get(i).getContent_id() + ":"
						+ list.get(i).getContent_type());
			}
			System.out.println("newsDataLoaden list.size" + list.size());
			adapter.notifyDataSetChanged();
		} else {
			System.out.println("newsDataLoaden  FAILD");
			// On failure the retry view appears only when no pages are shown yet, so existing
			// pages stay; a failed further page is asked for again on the next flip past the end.
			if (!reLoad) {
				startIndex -= step;
			}
			if (list.size() <= 0) {
				imageLoadFaild.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			toFinish();
			handled = true;
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	private float lastX,lastY,distanceY,distanceX;
	private OnClickListener faildClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Retry asks again for the block at the current startIndex.
			getNewsItemDataFirst();
		}

	};

	private void getNewsItemDataFirst() {
		// The title bar and loading view cover the page while the retry runs. newsDataLoaden
		// always hides the loading view, but it hides the title bar only on success.
		layoutTitle.setVisibility(View.VISIBLE);
		imageLoading.setVisibility(View.VISIBLE);
		imageLoadFaild.setVisibility(View.GONE);
		
		NewsManger.getInstance().getNewsItemDataFirst(
				uri + "channel_id=" + channel_id + "&startCount=" + startIndex + "&endCount=" + (startIndex + step),
				NewsActivity.this, channel_id);
	}
	
	private OnTouchListener onTouchListener=new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				float currentX = event.getX();
				float currentY = event.getY();
				
				if(lastX==0||lastY==0.0){
					lastX = currentX;
					lastY = currentY;
				}
				distanceY = Math.abs(currentY - lastY);
				distanceX = currentX - lastX;
				System.out.println(" currentX :"+currentX+" lastX:"+lastX);
				System.out.println(" currentY :"+currentY+" lastY:"+lastY);
				System.out.println(" distanceY :"+distanceY+" distanceX:"+distanceX);
				// Example: down at (10, 200), then a move to (70, 240). distanceX is 60 > 50 and
				// distanceY is 40 < 100, so the activity closes and the event is consumed.
				if (distanceY<100&&distanceX > 50) {// 向右滑动时退出
					toFinish();
					return true;
				}
				break;
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				System.out.println(" lastY :"+lastY+" lastX:"+lastX);
			default:
				break;
			}

			return false;
		}
	};
	
}
