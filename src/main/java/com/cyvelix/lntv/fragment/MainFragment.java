/*
 * Builds the home screen as a pull-to-refresh list with a header and rows of recommended videos in
 * two columns. The header holds a vertically paging image pager of recommended live channels,
 * three side panels with each channel's name and info, and an ad image. A request keyed
 * cache_RecommendInfo goes out on creation and on each pull. onHttpCallBack passes a successful
 * answer to display, which fills the pager, side texts and video rows from the first Recommend.
 * Between onStart and onStop a single-thread executor advances the pager every two seconds through
 * a Handler, sharing currentRecommendImageItem with the page listener.
 */
package com.cyvelix.lntv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.directionalviewpager.DirectionalViewPager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.activity.AdVideoSecondActivity;
import com.cyvelix.lntv.adapter.MainGridViewAdapter;
import com.cyvelix.lntv.adapter.ViewPagerAdapter;
import com.cyvelix.lntv.model.Channel;
import com.cyvelix.lntv.model.Recommend;
import com.cyvelix.lntv.model.Video;
import com.cyvelix.lntv.utils.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainFragment extends ListFragment implements HttpManager.OnHttpCallBackListener {

    private PullToRefreshListView pullToRefreshListView;
    /**
     * Channel rows of the last answer, one map per channel; both the pager and the side texts are
     * built from it.
     */
    private List<HashMap<String, Object>> recommendLiveList;
    private List<HashMap<String, Object>> recommendVideoList;
    /**
     * Video rows split by position for the two columns of MainGridViewAdapter: even indices go to
     * the first list, odd indices to the second.
     */
    private List<HashMap<String, Object>> gridviewDataList1;
    private List<HashMap<String, Object>> gridviewDataList2;
    private DirectionalViewPager viewPager;
    /**
     * The three side layouts, indexed like pager pages; MyPageChangeListener highlights the one
     * matching the selected page.
     */
    private List<View> recommendLiveLayout;
    private TextView recommendNameTextView0;
    private TextView recommendNameTextView1;
    private TextView recommendNameTextView2;
    private TextView recommendInfoTextView0;
    private TextView recommendInfoTextView1;
    private TextView recommendInfoTextView2;
    private ImageView adImageView;

    /**
     * Six text views ordered name, info per channel, matching the string order setRecommendText
     * builds.
     */
    private List<TextView> recommendTextList;
    /**
     * One ImageView per channel; its size is the page count that ScrollTask wraps around.
     */
    private List<ImageView> recommendImageViewList;

    /**
     * Page the pager should show next; ScrollTask writes it on the executor thread, onPageSelected
     * writes it on a swipe, and the Handler reads it.
     */
    private int currentRecommendImageItem = 0;
    private ScheduledExecutorService scheduledExecutorService;
    private static final String TAG = "MainFragment";

    private MainGridViewAdapter gridViewAdapter;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions options;

    private HttpManager manager = new HttpManager();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // The loading drawable is shown while an image loads, when its URL is empty and when
        // loading fails; images are cached in memory and on disc.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading).cacheInMemory(true)
                .cacheOnDisc(true).build();

        View view = inflater.inflate(R.layout.fragment_main, container, false);

        pullToRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.main_gridview);
        View headerView = getActivity().getLayoutInflater().inflate(
                R.layout.gridview_header_view, null);
        viewPager = (DirectionalViewPager) headerView
                .findViewById(R.id.recommend_left_viewPager);
        adImageView = (ImageView) headerView.findViewById(R.id.main_ad_image);

        // The header is added before setAdapter, since older ListView versions accept headers only
        // before an adapter is set.
        pullToRefreshListView.getRefreshableView().addHeaderView(headerView);

        recommendLiveLayout = new ArrayList<View>();
        recommendLiveLayout.add(headerView
                .findViewById(R.id.recommend_right_layout0));
        recommendLiveLayout.add(headerView
                .findViewById(R.id.recommend_right_layout1));
        recommendLiveLayout.add(headerView
                .findViewById(R.id.recommend_right_layout2));

        recommendNameTextView0 = (TextView) headerView
                .findViewById(R.id.recommend_right_name_textview0);
        recommendNameTextView1 = (TextView) headerView
                .findViewById(R.id.recommend_right_name_textview1);
        recommendNameTextView2 = (TextView) headerView
                .findViewById(R.id.recommend_right_name_textview2);

        recommendInfoTextView0 = (TextView) headerView
                .findViewById(R.id.recommend_right_info_textview0);
        recommendInfoTextView1 = (TextView) headerView
                .findViewById(R.id.recommend_right_info_textview1);
        recommendInfoTextView2 = (TextView) headerView
                .findViewById(R.id.recommend_right_info_textview2);
        // Texts are added in name, info order for each channel so that index j matches string j in
        // setRecommendText.
        recommendTextList = new ArrayList<TextView>();
        recommendTextList.add(recommendNameTextView0);
        recommendTextList.add(recommendInfoTextView0);
        recommendTextList.add(recommendNameTextView1);
        recommendTextList.add(recommendInfoTextView1);
        recommendTextList.add(recommendNameTextView2);
        recommendTextList.add(recommendInfoTextView2);

        // Filled by getRecommendImage; until then ScrollTask finds zero pages and does nothing.
        recommendImageViewList = new ArrayList<ImageView>();

        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        // vertical paging
        viewPager.setOrientation(1);

        gridviewDataList1 = new ArrayList<HashMap<String, Object>>();
        gridviewDataList2 = new ArrayList<HashMap<String, Object>>();
        // The adapter keeps both list objects, so getGridViewData refills them in place.
        gridViewAdapter = new MainGridViewAdapter(getActivity(),
                gridviewDataList1, gridviewDataList2);
        pullToRefreshListView.getRefreshableView()
                .setAdapter(gridViewAdapter);

        recommendLiveList = new ArrayList<HashMap<String, Object>>();
        recommendVideoList = new ArrayList<HashMap<String, Object>>();

        // The listener is set before initData so the first answer reaches onHttpCallBack.
        manager.setOnHttpCallBackListener(this);

        allListener();

        // The first load asks with refresh false; a pull later asks with true.
        initData(false);

        return view;
    }

    private void allListener() {
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // A pull reloads the whole recommendation, pager and rows alike.
                        initData(true);

                    }
                });

        adImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the ad screen with no extras.
                Intent intent = new Intent(getActivity(),
                        AdVideoSecondActivity.class);
                startActivity(intent);

            }
        });
    }

    private void getMainRecommendData2() {

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, "http://app.tvstation.example/tvapp/indexinterface_getRecommendInfo.do",
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        Log.d(TAG, "start");
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        Gson gson = new Gson();

                        List<Recommend> recommend = gson.fromJson(
                                responseInfo.result,
                                new TypeToken<List<Recommend>>() {
                                }.getType());

                        List<Channel> channel = recommend.get(0).getChannel();
                        recommendLiveList.clear();
                        for (int i = 0; i < channel.size(); i++) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            String channelID = channel.get(i).getChannelID();
                            String channelName = channel.get(i).getChannelName();
                            String channelInfo = channel.get(i).getChannelInfo();
                            String channelImages = channel.get(i)
                                    .getChannelImages();
                            String liveID = channel.get(i).getLiveID();

                            map.put("channelId", channelID);
                            map.put("channelName", channelName);
                            map.put("channelInfo", channelInfo);
                            map.put("liveID", liveID);
                            map.put("channelImages", channelImages);
                            recommendLiveList.add(map);

                        }

                        getRecommendImage(recommendLiveList);

                        setRecommendText(recommendLiveList);

                        List<Video> video = recommend.get(0).getVideo();
                        recommendVideoList.clear();
                        for (int i = 0; i < video.size(); i++) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            String videoID = video.get(i).getVideoID();
                            String videoName = video.get(i).getVideoName();
                            String videoInfo = video.get(i).getVideoInfo();
                            String videoImages = video.get(i).getVideoImages();
                            String columCode = video.get(i).getColumCode();
                            map.put("columCode", columCode);
                            map.put("videoId", videoID);
                            map.put("videoName", videoName);
                            map.put("videoInfo", videoInfo);
                            map.put("videoImages", videoImages);
                            recommendVideoList.add(map);

                        }
                        getGridViewData(recommendVideoList);
                        pullToRefreshListView.onRefreshComplete();

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.d(TAG, "http请求失败" + msg);
                    }
                });

    }

    /**
     * Each channel gives two strings, name then info, so three channels fill the six text views.
     * With fewer than three channels, the slots left over are emptied; with more, the extra strings
     * are ignored.
     */
    private void setRecommendText(List<HashMap<String, Object>> list) {
        List<String> recommendTextlist = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            recommendTextlist.add(list.get(i).get("channelName").toString());
            recommendTextlist.add(list.get(i).get("channelInfo").toString());
        }
        // With no channels at all, the six texts keep whatever they showed before.
        if (recommendTextlist.size() != 0) {
            for (int j = 0; j < recommendTextList.size(); j++) {
                // For example, two channels give four strings, so views 0 to 3 get name0, info0,
                // name1, info1 and views 4 and 5 are emptied.
                recommendTextList.get(j).setText(
                        j < recommendTextlist.size() ? recommendTextlist.get(j) : "");
            }
        }

    }

    private void getRecommendImage(List<HashMap<String, Object>> list) {
        // Old views are dropped and a new ViewPagerAdapter is set on each call, so the page count
        // follows the latest channel count.
        recommendImageViewList.clear();
        for (int i = 0; i < list.size(); i++) {
            ImageView iv = new ImageView(getActivity());

            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each image is loaded into its view with the shared options; the channel maps go to
            // the adapter together with the views.
            imageLoader.displayImage(list.get(i).get("channelImages")
                    .toString(), iv, options);
            recommendImageViewList.add(iv);
        }
        viewPager.setAdapter(new ViewPagerAdapter(getActivity(),
                recommendImageViewList, list));
    }

    private void getGridViewData(List<HashMap<String, Object>> list) {
        gridviewDataList1.clear();
        gridviewDataList2.clear();
        for (int i = 0; i < list.size(); i++) {
            // For five videos, indices 0, 2 and 4 go to the first column and 1 and 3 to the
            // second.
            if (i == 0 || i % 2 == 0) {
                gridviewDataList1.add(list.get(i));
            } else {
                gridviewDataList2.add(list.get(i));
            }

        }
        gridViewAdapter.notifyDataSetChanged();
    }

    /**
     * handleMessage runs on the thread whose Looper this Handler was created with, so the pager is
     * moved there and not on the executor thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(currentRecommendImageItem);

        }

    };

    @Override
    public void onStart() {
        // A new executor is made on each start because the one shut down in onStop accepts no more
        // tasks.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first scroll comes after one second, then one every two seconds.
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2,
                TimeUnit.SECONDS);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Ends auto-scroll while the fragment is stopped; tasks already running may still finish.
        scheduledExecutorService.shutdown();

        super.onStop();
    }

    /**
     * Moves the focus background among the three side layouts to match the pager page. A page past
     * the third has no side layout, so none is highlighted while it shows.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Index of the side layout last highlighted; it starts at 0 and moves only for pages 0 to
         * 2.
         */
        private int start = 0;

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Storing the page lets auto-scroll continue from a page the user swiped to.
            currentRecommendImageItem = arg0;
            // Going from page 1 to page 3 clears layout 1 and highlights nothing, and start stays
            // 1; moving then to page 0 clears layout 1 again and highlights layout 0.
            recommendLiveLayout.get(start).setBackgroundDrawable(null);
            if (arg0 < recommendLiveLayout.size()) {
                recommendLiveLayout.get(arg0).setBackgroundResource(
                        R.drawable.main_focused);
                start = arg0;
            }
        }

    }

    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            // The whole read-and-advance step runs while holding the pager's lock.
            synchronized (viewPager) {
                int size = recommendImageViewList.size();
                // nothing to scroll until the images are loaded
                if (size == 0) {
                    return;
                }
                // With three pages and current item 2, (2 + 1) % 3 gives 0, so the pager wraps
                // back to the first page.
                currentRecommendImageItem = (currentRecommendImageItem + 1)
                        % size;
                // Only a message is sent from here; the page change itself happens in
                // handleMessage.
                handler.obtainMessage().sendToTarget();
            }

        }

    }

    @Override
    public void onHttpCallBack(String key, boolean success, String result) {
        // An answer that comes after the screen was closed has nothing left to show on.
        if (getActivity() == null) {
            return;
        }
        // The key is not checked, since this fragment makes only one kind of request.
        if (success) {
            display(result);
            // The pull indicator is stopped on both outcomes.
            pullToRefreshListView.onRefreshComplete();
        } else {
            Toast.makeText(getActivity(), "网络错误!", Toast.LENGTH_SHORT).show();
            pullToRefreshListView.onRefreshComplete();
        }
    }

    private void initData(boolean refresh) {

        manager.get("cache_RecommendInfo", "http://app.tvstation.example/tvapp/indexinterface_getRecommendInfo.do", refresh);

    }

    /**
     * Only the first Recommend element is used; an empty, blank or unreadable answer changes
     * nothing on screen and toasts as a failure does.
     */
    private void display(String result) {
        Gson gson = new Gson();

        List<Recommend> recommend = null;
        try {
            // The answer is read as a JSON array of Recommend; the TypeToken carries the generic
            // list type.
            recommend = gson.fromJson(result,
                    new TypeToken<List<Recommend>>() {
                    }.getType());
        } catch (JsonSyntaxException e) {
            // an unreadable answer is taken as no answer
        }
        if (recommend == null || recommend.isEmpty()) {
            Toast.makeText(getActivity(), "网络错误!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The channel and video lists of the first element are looped over directly.
        List<Channel> channel = recommend.get(0).getChannel();
        recommendLiveList.clear();
        for (int i = 0; i < channel.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            String channelID = channel.get(i).getChannelID();
            String channelName = channel.get(i).getChannelName();
            String channelInfo = channel.get(i).getChannelInfo();
            String channelImages = channel.get(i).getChannelImages();
            String liveID = channel.get(i).getLiveID();

            map.put("channelId", channelID);
            map.put("channelName", channelName);
            map.put("channelInfo", channelInfo);
            map.put("liveID", liveID);
            map.put("channelImages", channelImages);
            recommendLiveList.add(map);

        }

        // The pager is rebuilt before the texts are set, and both read the same recommendLiveList.
        getRecommendImage(recommendLiveList);

        setRecommendText(recommendLiveList);

        // Videos are copied into maps the same way, keeping columCode alongside id, name, info and
        // image.
        List<Video> video = recommend.get(0).getVideo();
        recommendVideoList.clear();
        for (int i = 0; i < video.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            String videoID = video.get(i).getVideoID();
            String videoName = video.get(i).getVideoName();
            String videoInfo = video.get(i).getVideoInfo();
            String videoImages = video.get(i).getVideoImages();
            String columCode = video.get(i).getColumCode();
            map.put("columCode", columCode);
            map.put("videoId", videoID);
            map.put("videoName", videoName);
            map.put("videoInfo", videoInfo);
            map.put("videoImages", videoImages);
            recommendVideoList.add(map);

        }
        // The rebuilt video rows are split into the two columns and the list is redrawn.
        getGridViewData(recommendVideoList);

    }

}
