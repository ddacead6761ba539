/*
 * Shows the live tab of a search: it posts SearchActivity.keyword with mark "live" to the search
 * endpoint, adds every returned item to list, and shows each one in a search_list_live row through
 * SearchLiveListAdapter. onResume and showMessage load page 1, which replaces list, and pulling up
 * loads the page held in page while it does not exceed total. Tapping a row opens
 * LiveFinalActivity with that item's live id, guid and name. onCreateView must run before any of
 * these, since it creates list, the view and the adapter.
 */
package com.cyvelix.lntv.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.cyvelix.lntv.model.Search;
import com.cyvelix.lntv.model.SearchContent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索直播
 */
public class SearchLiveFragment extends Fragment implements SearchActivity.MyListener {
    private PullToRefreshListView liveListView;
    private SearchLiveListAdapter adater;
    /**
     * Rows shown by the adapter; page-1 responses replace it and later pages append to it, with no
     * filtering by type.
     */
    private List<SearchContent> list;
    /**
     * Next page to load; it is set from the server's current page and then advanced by one after
     * each successful response.
     */
    private int page = 1;
    /**
     * Page count from the last response; a pull with page above it ends without a request.
     */
    private int total = 1;

    /*
     * 在fragment的oncreateview方法内实例化界面 加载布局 实例化listview及适配器
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        list = new ArrayList<SearchContent>();
        View v = inflater.inflate(R.layout.fragment_search_live, null);
        liveListView = (PullToRefreshListView) v
                .findViewById(R.id.search_list_live);
        liveListView.setBackgroundResource(R.drawable.search_pull_bg);
        // 上拉加载
        liveListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        liveListView.getLoadingLayoutProxy().setReleaseLabel("松开加载更多...");
        adater = new SearchLiveListAdapter(getActivity());
        liveListView.getRefreshableView().setAdapter(adater);
        liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = new Intent(getActivity(),
                        LiveFinalActivity.class);
                // Position minus one gives the list index, so position 1 opens list.get(0).
                intent.putExtra("liveid", list.get(position - 1).getLIVEID());
                intent.putExtra("guid", list.get(position - 1).getGUID());
                intent.putExtra("title", list.get(position - 1).getNAME());
                getActivity().startActivity(intent);

            }
        });
        // 设置拉动监听
        setPullListener();
        return v;
    }

    /*
     * 生命周期OnResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads page 1 and so replaces what was shown.
        getInforList(1);

    }

    // 设置上拉刷新的监听
    private void setPullListener() {
        liveListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example page 3 with total 2 stops the pull without sending anything.
                if (page <= total) {
                    getInforList(page);
                } else {
                    liveListView.setRefreshing(false);
                    liveListView.onRefreshComplete();
                }
            }
        });
    }

    // 网络请求搜索直播
    private void getInforList(final int currentPage) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("searchStr", SearchActivity.keyword);
        // Same request as the other search tab except for mark, here "live", with 30 results per
        // page.
        params.addQueryStringParameter("startpage", currentPage + "");
        params.addQueryStringParameter("counts", 30 + "");
        params.addQueryStringParameter("mark", "live");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://app.tvportal.example/tvapp/vodinterface_searchVideo.do",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current,
                            boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        Gson gson = new Gson();
                        Type type = new TypeToken<Search>() {
                        }.getType();
                        Search live = gson.fromJson(responseInfo.result,
                                type);
                        adater.notifyDataSetChanged();
                        // page and total come from the response and page is then advanced below,
                        // so a reply for page 1 of 4 leaves page at 2.
                        page = live.getCurrentpage();
                        total = live.getPages();
                        // Clearing only on page 1 makes reloads replace rows while pull-ups append
                        // them.
                        if (currentPage == 1) {
                            list.clear();
                        }
                        list.addAll(live.getInfor());
                        adater.notifyDataSetChanged();
                        liveListView.onRefreshComplete();
                        // Here page advances even when the response adds no items.
                        page++;

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The pull is ended on failure and page stays the same, so the next pull
                        // asks for that page again.
                        liveListView.onRefreshComplete();
                        Toast.makeText(liveListView.getContext(), "网络错误!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void showMessage(int index) {
        // The index argument is unused; page 1 is reloaded with the current keyword.
        getInforList(1);
    }

    /*
     * 适配器将获取的json里的信息发射
     */
    class SearchLiveListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private BitmapUtils utils;
        private BitmapDisplayConfig config;
        public SearchLiveListAdapter(Context context) {
            // The adapter reads the enclosing fragment's list directly; the constructor only
            // prepares the inflater and the image loader.
            inflater = LayoutInflater.from(context);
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

            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated and its views kept in a ViewHolder tag; a recycled row reuses
            // that holder instead of searching its views again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.search_list_live, null);
                viewHolder = new ViewHolder();
                viewHolder.typeText = (TextView) convertView
                        .findViewById(R.id.type_text);
                viewHolder.titleText = (TextView) convertView
                        .findViewById(R.id.title_text);

                viewHolder.imageHead = (ImageView) convertView
                        .findViewById(R.id.search_list_live_image);
                convertView.setTag(viewHolder);
            } else {

                viewHolder = (ViewHolder) convertView.getTag();

            }
            // A reused row shows nothing of its previous item where this one has no value.
            if (list.get(position).getNAME() != null) {
                viewHolder.titleText.setText(list.get(position).getNAME());
            } else {
                viewHolder.titleText.setText("");
            }
            // The type label is hidden because every row on this tab is a live result.
            viewHolder.typeText.setVisibility(View.GONE);

            // 加载图片
            if (list.get(position).getIMGURL() != null) {
                utils.display(viewHolder.imageHead, list.get(position).getIMGURL());
            } else {
                viewHolder.imageHead.setImageDrawable(null);
            }

            return convertView;
        }

        /**
         * Views of one live row, found once per inflated row and stored as its tag.
         */
        public final class ViewHolder {
            public TextView typeText;
            public TextView titleText;
            public ImageView imageHead;
        }
    }

}
