/*
 * Shows the "all" tab of a search: it posts the shared SearchActivity.keyword to the search
 * endpoint with mark "all", keeps only live, vod and pad results in allList, and lists them
 * through SearchAllAdapter with one row layout per type. onResume and showMessage both reload page
 * 1, which clears allList before the new results are added, while pulling up asks for the next
 * page tracked in page and total. onCreateView has to run first because it creates allList, the
 * list view and the adapter that every later callback uses. Tapping a row opens the live, video or
 * news screen chosen by the row's type.
 */
package com.cyvelix.lntv.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.activity.LiveFinalActivity;
import com.cyvelix.lntv.activity.SearchActivity;
import com.cyvelix.lntv.activity.VideoFinalActivity;
import com.cyvelix.lntv.model.Search;
import com.cyvelix.lntv.model.SearchContent;
import com.cyvelix.lntv.news.UrlActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索全部
 */
public class SearchAllFragment extends Fragment implements SearchActivity.MyListener {
    /**
     * Pull-up list whose inner ListView shows allAdapter; every request, whether it succeeds or
     * fails, ends its refresh state with onRefreshComplete.
     */
    private PullToRefreshListView allListView;
    private SearchAllAdapter allAdapter;
    /**
     * Rows shown by the adapter and filled by onSuccess; a page-1 response replaces its contents
     * and later pages append to it.
     */
    private List<SearchContent> allList;
    /**
     * Next page to ask for when pulling up; onSuccess sets it from the server's current page and
     * then adds one, so after page 1 it is 2.
     */
    private int page = 1;
    /**
     * Number of pages the server reports for the keyword; once page passes it, a pull ends without
     * a request.
     */
    private int total = 1;
    /**
     * Shown instead of the list when the filtered results are empty.
     */
    private TextView noresultTextView;

    /*
     * 在fragment的oncreateview方法内实例化界面
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.e("test", "oncreateView");
        View view = inflater.inflate(R.layout.fragment_search_all, null);
        // Created here, before any request can start, because the adapter and the network
        // callbacks read it.
        allList = new ArrayList<SearchContent>();
        noresultTextView = (TextView) view
                .findViewById(R.id.search_all_noresult_textview);
        allListView = (PullToRefreshListView) view
                .findViewById(R.id.search_list_all);
        allListView.setBackgroundResource(R.drawable.search_pull_bg);
        // Only pulling up at the bottom triggers onRefresh, which loads the next page instead of
        // reloading the first.
        allListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        allListView.getLoadingLayoutProxy().setReleaseLabel("松开加载更多...");
        allAdapter = new SearchAllAdapter(getActivity());
        allListView.getRefreshableView().setAdapter(allAdapter);
        allListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Subtracting one maps the click position to an allList index, so the first data
                // row, position 1, reads allList.get(0).
                String type = allList.get(position - 1).getTYPE();
                // Each type sends different extras: live passes its id, guid and name, vod its
                // media id, name and column code, and pad its content URL and title.
                if (type.equals("live")) {
                    Intent intent = new Intent(getActivity(),
                            LiveFinalActivity.class);
                    intent.putExtra("liveid", allList.get(position - 1)
                            .getLIVEID());
                    intent.putExtra("guid", allList.get(position - 1).getGUID());
                    intent.putExtra("title", allList.get(position - 1)
                            .getNAME());
                    getActivity().startActivity(intent);
                } else if (type.equals("vod")) {
                    Intent intent = new Intent(getActivity(),
                            VideoFinalActivity.class);
                    intent.putExtra("mediaid", allList.get(position - 1)
                            .getMEDIAID());
                    intent.putExtra("videoname", allList.get(position - 1)
                            .getMEDIANAME());
                    intent.putExtra("columcode", allList.get(position - 1)
                            .getPCOLUMNCODE());
                    getActivity().startActivity(intent);
                } else if (type.equals("pad")) {
                    Intent intent = new Intent(getActivity(), UrlActivity.class);
                    intent.putExtra("uri", allList.get(position - 1)
                            .getCONTENT_URL());
                    intent.putExtra("title", allList.get(position - 1)
                            .getTITLE());
                    getActivity().startActivity(intent);
                }
            }
        });
        // 设置拉动监听
        setPullListener();
        return view;
    }

    /*
     * 生命周期onresum（）
     */
    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, page 1 is fetched again, which clears and refills
        // allList.
        getAllList(1);
        Log.e("test", "resume");
    }

    // 设置上拉刷新的监听
    private void setPullListener() {
        allListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // With page 2 and total 3 a request for page 2 is sent; with page 4 and total 3
                // the pull is just stopped.
                if (page <= total) {
                    getAllList(page);
                } else {
                    // Both calls end the pull so the footer does not stay in its loading state
                    // when there is nothing left to load.
                    allListView.setRefreshing(false);
                    allListView.onRefreshComplete();
                }
            }
        });
    }

    // 网络请求
    private void getAllList(final int currentPage) {
        Log.e("SeachActivity", SearchActivity.keyword);
        RequestParams params = new RequestParams();
        // The keyword is read from the static SearchActivity.keyword, so it must be set before a
        // request runs.
        params.addQueryStringParameter("searchStr", SearchActivity.keyword);
        // startpage is the page number and counts the page size of 30; mark "all" asks for every
        // result type.
        params.addQueryStringParameter("startpage",currentPage+ "");
        params.addQueryStringParameter("counts", 30 + "");
        params.addQueryStringParameter("mark", "all");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://app.tvportal.example/tvapp/vodinterface_searchVideo.do",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current,
                            boolean isUploading) {
                        Log.w("SearchActivity", "onLoading");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<Search>() {
                        }.getType();
                        // The body is parsed as one Search object that carries the paging data and
                        // the result items returned by getInfor.
                        Search all = gson.fromJson(responseInfo.result,
                                type);
                        // The server's current page and page count replace the local ones before
                        // page is advanced further down.
                        page = all.getCurrentpage();
                        total = all.getPages();
                        // Only a page-1 response clears the list, so reloads replace rows and
                        // pull-ups append them.
                        if (currentPage == 1) {
                            allList.clear();
                        }
                        Log.w("SearchActivity -all ", responseInfo.result);
                        // Only live, vod and pad results have a row to show and a screen to open.
                        for (SearchContent content : all.getInfor()) {
                            // This filter keeps every row at one of the three view types that the
                            // adapter counts in getViewTypeCount.
                            if (Arrays.asList("live", "vod", "pad").contains(content.getTYPE())) {
                                allList.add(content);
                            }
                        }
                        // When nothing survives the filter the list is hidden behind the no-result
                        // text and page is not advanced.
                        if (allList.size() == 0 || allList == null) {
                            allListView.setVisibility(View.GONE);
                            noresultTextView.setVisibility(View.VISIBLE);
                            allListView.onRefreshComplete();
                        } else {
                            allListView.setVisibility(View.VISIBLE);
                            noresultTextView.setVisibility(View.GONE);
                            allAdapter.notifyDataSetChanged();
                            // 上拉刷新结束
                            allListView.onRefreshComplete();
                            // Advances past the page just shown, for example a response for page 2
                            // leaves page at 3 for the next pull.
                            page++;
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.w("SearchActivity", "onFailure");
                        // The pull is ended on failure too, and page stays unchanged, so the next
                        // pull asks for the same page again.
                        allListView.onRefreshComplete();
                        Toast.makeText(allListView.getContext(), "网络错误!", Toast.LENGTH_SHORT).show();
                    }

                });
    }

    @Override
    public void showMessage(int index) {
        // Called through SearchActivity.MyListener; the index is not used, and page 1 is reloaded
        // with the current keyword.
        getAllList(1);
    }

    /*
     * allfragment是适配器
     */
    class SearchAllAdapter extends BaseAdapter {
        TextView tex;
        Context mContext;
        LayoutInflater inflater;
        LinearLayout linearLayout = null;
        private BitmapUtils utils;
        private BitmapDisplayConfig config;

        /**
         * The adapter reads the enclosing fragment's allList directly, so the constructor only
         * prepares the inflater and the BitmapUtils image loader from the given context.
         */
        public SearchAllAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(mContext);
            // 下载图片的框架
            utils = new BitmapUtils(context);
            // 下载前显示的图片
            config = new BitmapDisplayConfig();
            config.setLoadingDrawable(context.getResources().getDrawable(
                    R.drawable.search_loadingimage));
            // 下载失败显示的图片
            config.setLoadFailedDrawable(context.getResources().getDrawable(
                    R.drawable.search_loadingimage));
        }

        @Override
        public int getCount() {
            // Counts the enclosing fragment's allList, so notifyDataSetChanged after each change
            // keeps the shown rows in step with it.
            return allList.size();
        }

        @Override
        public Object getItem(int position) {
            return allList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * These numbers are the view types returned by getItemViewType and must stay below the
         * count from getViewTypeCount.
         */
        final int TYPE_LIVE = 0;
        final int TYPE_VOD = 1;
        final int TYPE_PAD = 2;

        @Override
        public int getItemViewType(int position) {
            // 未知类型返回3
            int type = 3;
            // Maps the row's type text to its layout number, for example "vod" gives 1.
            String typeName = allList.get(position).getTYPE();
            if (typeName.equals("live")) {
                type = TYPE_LIVE;
            } else if (typeName.equals("vod")) {
                type = TYPE_VOD;
            } else if (typeName.equals("pad")) {
                type = TYPE_PAD;
            }
            return type;
        }

        @Override
        public int getViewTypeCount() {
            // Three layouts: live, vod and pad.
            return 3;
        }

        /*
         * 设置直播、点播、新闻的展示界面
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LiveViewHolder liveViewHolder = null;
            VideoViewHolder videoViewHolder = null;
            NewsViewHolder newsViewHolder = null;
            int type = getItemViewType(position);
            // A new row is inflated for its type and its holder stored as the view tag; a recycled
            // row, which the ListView only passes back for the same view type, has its holder read
            // from that tag.
            if (convertView == null) {

                switch (type) {
                    case TYPE_LIVE:
                        convertView = inflater.inflate(R.layout.search_list_live, parent,
                                false);
                        liveViewHolder = new LiveViewHolder();
                        liveViewHolder.titleView = (TextView) convertView
                                .findViewById(R.id.title_text);
                        liveViewHolder.imageHead = (ImageView) convertView
                                .findViewById(R.id.search_list_live_image);
                        liveViewHolder.typeView = (TextView) convertView
                                .findViewById(R.id.type_text);
                        convertView.setTag(liveViewHolder);
                        break;
                    case TYPE_VOD:
                        convertView = inflater.inflate(R.layout.search_list_video, parent,
                                false);
                        videoViewHolder = new VideoViewHolder();
                        videoViewHolder.titleView = (TextView) convertView
                                .findViewById(R.id.title_text);
                        videoViewHolder.timeView = (TextView) convertView
                                .findViewById(R.id.time_text);
                        videoViewHolder.imageHead = (ImageView) convertView
                                .findViewById(R.id.search_list_live_image);
                        videoViewHolder.typeView = (TextView) convertView
                                .findViewById(R.id.type_text);
                        convertView.setTag(videoViewHolder);
                        break;
                    case TYPE_PAD:
                        convertView = inflater.inflate(R.layout.search_list_news, parent,
                                false);
                        newsViewHolder = new NewsViewHolder();
                        newsViewHolder.titleView = (TextView) convertView
                                .findViewById(R.id.title_text);
                        newsViewHolder.imageHead = (ImageView) convertView
                                .findViewById(R.id.search_list_live_image);
                        newsViewHolder.typeView = (TextView) convertView
                                .findViewById(R.id.type_text);
                        convertView.setTag(newsViewHolder);
                        break;
                }

            } else {
                switch (type) {
                    case TYPE_LIVE:
                        liveViewHolder = (LiveViewHolder) convertView.getTag();
                        break;
                    case TYPE_VOD:
                        videoViewHolder = (VideoViewHolder) convertView.getTag();
                        break;
                    case TYPE_PAD:
                        newsViewHolder = (NewsViewHolder) convertView.getTag();
                        break;
                }
            }
            // Fills the holder for the row's type: live shows NAME, vod shows MEDIANAME and
            // MEDIATIME, pad shows TITLE, each with a fixed type label, and a non-null IMGURL is
            // loaded into the image by BitmapUtils.
            switch (type) {
                case TYPE_LIVE:
                    if (allList.get(position).getNAME() != null) {
                        liveViewHolder.titleView.setText(allList.get(position)
                                .getNAME());
                    }
                    liveViewHolder.typeView.setText("直播");
                    // 加载图片
                    if (allList.get(position).getIMGURL() != null) {
                        utils.display(liveViewHolder.imageHead, allList.get(position)
                                .getIMGURL());

                    }
                    break;
                case TYPE_VOD:
                    if (allList.get(position).getMEDIANAME() != null) {
                        videoViewHolder.titleView.setText(allList.get(position)
                                .getMEDIANAME());
                    }
                    if (allList.get(position).getMEDIATIME() != null) {
                        videoViewHolder.timeView.setText(allList.get(position)
                                .getMEDIATIME());
                    }
                    videoViewHolder.typeView.setText("视频");
                    if (allList.get(position).getIMGURL() != null) {
                        utils.display(videoViewHolder.imageHead, allList.get(position)
                                .getIMGURL());
                    }
                    break;
                case TYPE_PAD:
                    if (allList.get(position).getTITLE() != null) {
                        newsViewHolder.titleView.setText(allList.get(position)
                                .getTITLE());
                    }
                    newsViewHolder.typeView.setText("新闻");
                    Log.w("allList", allList + "");
                    if (allList.get(position).getIMGURL() != null) {
                        utils.display(newsViewHolder.imageHead, allList.get(position)
                                .getIMGURL());
                    }
                    break;
            }
            return convertView;
        }

    }

    // 新闻搜索
    class NewsViewHolder {
        /**
         * Views of a pad row, found once when the row is inflated and kept as its tag.
         */
        ImageView imageHead;
        TextView titleView;
        TextView typeView;
    }

    // 视频搜索
    class VideoViewHolder {
        /**
         * Views of a vod row; timeView shows MEDIATIME.
         */
        ImageView imageHead;
        TextView titleView;
        TextView timeView;
        TextView typeView;
    }

    // 直播搜索
    class LiveViewHolder {
        /**
         * Views of a live row, found once when the row is inflated.
         */
        ImageView imageHead;
        TextView titleView;
        TextView typeView;
    }

}
