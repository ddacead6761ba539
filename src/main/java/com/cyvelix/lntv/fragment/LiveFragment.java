/*
 * Shows live TV channels in two panes: a category list on the left and, on the right, the channels
 * of the chosen category with pull-down refresh. One HttpManager serves both panes, and each
 * request carries a key that onHttpCallBack uses to route the answer. The banner answer goes to
 * displayLeft and channel answers go to displayRight. The first load fetches banners; displayLeft
 * then fills the categories from the second banner and requests the first category's channels.
 * Later taps and pulls request the selected category again, and the categoryType field decides
 * which channel answer is shown.
 */
package com.cyvelix.lntv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.activity.LiveFinalActivity;
import com.cyvelix.lntv.adapter.LiveLeftListViewAdapter;
import com.cyvelix.lntv.adapter.LiveRightListViewAdapter;
import com.cyvelix.lntv.http.AppConst;
import com.cyvelix.lntv.model.Banner;
import com.cyvelix.lntv.model.BannerContent;
import com.cyvelix.lntv.model.LiveFirst;
import com.cyvelix.lntv.utils.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LiveFragment extends Fragment implements HttpManager.OnHttpCallBackListener {
    private ListView leftListView;
    private PullToRefreshListView rightListView;

    /**
     * Rows are plain maps keyed by field name; the adapters hold these same list objects, so
     * updates clear and refill them in place and then call notifyDataSetChanged, never replacing
     * the lists.
     */
    private List<HashMap<String, Object>> leftList;
    private List<HashMap<String, Object>> rightList;
    /**
     * Every parsed banner as a map whose bannerContent entry holds that banner's category list;
     * only entry 1 feeds the left pane.
     */
    private List<HashMap<String, Object>> bannerList;
    private LiveLeftListViewAdapter leftListviewAdapter;
    private LiveRightListViewAdapter rightListviewAdapter;

    /**
     * Category id of the current selection; empty until displayLeft picks the first category, and
     * compared in onHttpCallBack through channelKey so only its channels are drawn.
     */
    private String categoryType = "";

    private HttpManager manager = new HttpManager();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_live, container, false);

        leftListView = (ListView) view.findViewById(R.id.live_left_listview);
        rightListView = (PullToRefreshListView) view
                .findViewById(R.id.live_right_listview);
        // Only pull-down is enabled; a pull ends in the onRefresh listener set below.
        rightListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

        leftList = new ArrayList<HashMap<String, Object>>();
        rightList = new ArrayList<HashMap<String, Object>>();
        bannerList = new ArrayList<HashMap<String, Object>>();

        leftListviewAdapter = new LiveLeftListViewAdapter(getActivity(),
                leftList);
        leftListView.setAdapter(leftListviewAdapter);

        rightListviewAdapter = new LiveRightListViewAdapter(getActivity(),
                rightList);
        rightListView.setAdapter(rightListviewAdapter);

        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The left list is a plain ListView with no header, so arg2 indexes leftList
                // directly.
                categoryType = leftList.get(arg2).get("categoryID").toString();
                // categoryType is set before the request goes out, so the answer matches
                // channelKey(categoryType); tapping another category before it arrives makes this
                // answer be dropped.
                getRightListData(categoryType, false);
                // The adapter is told the selected row so it can draw the highlight on the next
                // redraw.
                leftListviewAdapter.setSelectedPosition(arg2);
                leftListviewAdapter.notifyDataSetChanged();
            }
        });

        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                // positions are shifted by one for the pull-to-refresh header
                Intent intent = new Intent(getActivity(), LiveFinalActivity.class);
                intent.putExtra("liveid", rightList.get(arg2 - 1).get("id").toString());
                intent.putExtra("guid", rightList.get(arg2 - 1).get("guid").toString());
                intent.putExtra("title", rightList.get(arg2 - 1).get("channelname").toString());
                startActivity(intent);

            }
        });

        rightListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reloads the current category with refresh set to true; the answer passes through
                // the same key check as a tap.
                getRightListData(categoryType, true);
            }
        });

        // The listener is set before the first request so its answer reaches onHttpCallBack.
        manager.setOnHttpCallBackListener(this);

        // Only the banner request is made here; the channel request follows from displayLeft.
        getLeftData();

        return view;
    }

    private void getLeftData() {

        // The key cache_bannerInfo is what onHttpCallBack matches to send the answer to
        // displayLeft.
        manager.get("cache_bannerInfo", "http://app.tvstation.example/tvapp/indexinterface_getBannerInfo.do", false);

    }

    private void getRightListData(String cagetoryType, boolean refresh) {
        // The template with its #categoryID# placeholder and the id go to
        // AppConst.getLiveByCategoryID for the request URL; the key from channelKey tells
        // onHttpCallBack which category answered.
        String url = AppConst.getLiveByCategoryID("http://app.tvstation.example/tvapp/liveinterface_liveFirstList.do?categoryID=#categoryID#",
                cagetoryType);
        String key = channelKey(cagetoryType);
        manager.get(key, url, refresh);
    }

    private String channelKey(String categoryId) {
        // A category id of 12 gives cache_channel_12; %s applied to a String does not depend on
        // the locale, so the same id always yields an equal key.
        return String.format(Locale.getDefault(), "cache_channel_%s", categoryId);
    }

    @Override
    public void onHttpCallBack(String key, boolean success, String result) {

        // Runs for every answer, banner or channel, success or failure, so a running pull-down
        // indicator is always stopped.
        rightListView.onRefreshComplete();

        if (!success) {
            // The fragment may have been left before the answer came
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "网络错误!", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Channels are shown only for the category selected last; an earlier category's late
            // answer is dropped.
            if (key.equals("cache_bannerInfo")) {
                displayLeft(result);
            } else if (key.equals(channelKey(categoryType))) {
                displayRight(result);
            }
        }
    }

    private void displayLeft(String result) {
        Gson gson = new Gson();

        // Gson reads the answer as a JSON array of Banner; the anonymous TypeToken subclass
        // carries the generic list type to Gson at run time.
        List<Banner> banner = gson.fromJson(result,
                new TypeToken<List<Banner>>() {
                }.getType());

        // Each Banner is copied into a map with its id, name and category list.
        for (int i = 0; i < banner.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            String bannerID = banner.get(i).getBannerID();
            String bannerName = banner.get(i).getBannerName();
            List<BannerContent> bannerContent = banner.get(i).getBannerContent();

            map.put("bannerID", bannerID);
            map.put("bannerName", bannerName);
            map.put("bannerContent", bannerContent);

            bannerList.add(map);
        }

        // leftList is emptied whether or not a second banner exists, so with fewer banners the
        // pane ends up blank.
        leftList.clear();

        // The live categories are in the second banner; with fewer banners the list stays empty.
        if (bannerList.size() > 1) {
            @SuppressWarnings("unchecked")
            List<BannerContent> bannerContentList = (List<BannerContent>) bannerList
                    .get(1).get("bannerContent");
            for (int i = 0; i < bannerContentList.size(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                String categoryName = bannerContentList.get(i)
                        .getCategoryName();
                String categoryID = bannerContentList.get(i).getCategoryID();
                // This local categoryType shadows the field only inside the loop; the field itself
                // is untouched here.
                String categoryType = bannerContentList.get(i)
                        .getCategoryType();

                map.put("categoryName", categoryName);
                map.put("categoryID", categoryID);
                map.put("categoryType", categoryType);
                leftList.add(map);
            }

            // The adapter is refreshed once after all categories are added.
            leftListviewAdapter.notifyDataSetChanged();
            // The first category is selected by default and its channels are loaded right away.
            if (!leftList.isEmpty()) {
                // Outside the loop the name refers to the field again, and setting it before the
                // request lets the channel answer pass the key check.
                categoryType = leftList.get(0).get("categoryID").toString();

                getRightListData(categoryType, false);
            }
        }

    }

    private void displayRight(String json) {
        Gson gson = new Gson();
        // The channel answer is read as a JSON array of LiveFirst.
        List<LiveFirst> liveFirst = gson.fromJson(json,
                new TypeToken<List<LiveFirst>>() {
                }.getType());

        // Old channels are cleared first, so an answer with no items leaves the pane empty.
        rightList.clear();

        for (int i = 0; i < liveFirst.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();

            String id = liveFirst.get(i).getId();
            String guid = liveFirst.get(i).getGuid();
            String channelname = liveFirst.get(i).getChannelname();
            String belivename = liveFirst.get(i).getBelivename();
            String channelcode = liveFirst.get(i).getChannelcode();
            String livestream = liveFirst.get(i).getLivestream();
            String progress = liveFirst.get(i).getProgress();
            String imgurl = liveFirst.get(i).getImgurl();

            map.put("id", id);
            map.put("guid", guid);
            map.put("channelname", channelname);
            map.put("belivename", belivename);
            map.put("channelcode", channelcode);
            map.put("livestream", livestream);
            map.put("progress", progress);
            map.put("imgurl", imgurl);

            rightList.add(map);
        }
        // Rows are redrawn and any pull-down indicator is stopped once the list is rebuilt.
        rightListviewAdapter.notifyDataSetChanged();
        rightListView.onRefreshComplete();

    }

}
