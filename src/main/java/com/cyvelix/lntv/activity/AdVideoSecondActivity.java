/*
 * Shows two grids of video tiles filled from one GET request, and opens a detail screen when a
 * tile is tapped. onCreate binds each grid to its own adapter over its own list, starts the
 * request, then wires the click handlers. The response callback adds entries to those same list
 * objects and then notifies both adapters. A tap passes the tile's id as "mediaid", its name and
 * the fixed column code to VideoFinalActivity.
 */
package com.cyvelix.lntv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyvelix.lntv.R;
import com.cyvelix.lntv.adapter.VideoSecondGridViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdVideoSecondActivity extends Activity {
    private GridView videoGridView1,videoGridView2;
    private List<HashMap<String, Object>> videoList1,videoList2;
    private VideoSecondGridViewAdapter adapter1,adapter2;
    private ImageView backImage;
    /**
     * Sent unchanged with every tap from either grid, so both grids open the detail screen under
     * the same column.
     */
    private String columcode = "yxzpzb";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature can no longer be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_advideo_second);
        videoGridView1 = (GridView) this.findViewById(R.id.advideo_gridview1);
        videoGridView2 = (GridView) this.findViewById(R.id.advideo_gridview2);
        backImage = (ImageView) this.findViewById(R.id.advideo_back_image);
        videoList1 = new ArrayList<HashMap<String, Object>>();
        // The callback adds to these exact list objects instead of replacing them, so each adapter
        // stays tied to the list it was built with.
        videoList2 = new ArrayList<>();
        adapter1 = new VideoSecondGridViewAdapter(this,videoList1);
        adapter2 = new VideoSecondGridViewAdapter(this,videoList2);
        videoGridView1.setAdapter(adapter1);
        videoGridView2.setAdapter(adapter2);
        // The request is asynchronous: onCreate returns before any data arrives, and the lists
        // start empty.
        getVideoData();
        listener();
    }

    private void listener() {
        videoGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AdVideoSecondActivity.this,VideoFinalActivity.class);
                // opt stores null for a field absent from the response, and in that case the extra
                // is left out instead of calling toString on null.
                if (videoList1.get(position).get("videoid") != null) {
                    intent.putExtra("mediaid", videoList1.get(position).get("videoid").toString());
                }
                if (videoList1.get(position).get("videoname") != null){
                    intent.putExtra("videoname", videoList1.get(position).get("videoname").toString());
                }
                intent.putExtra("columcode",columcode);
                startActivity(intent);
            }
        });
        // Same as the first grid, except that position indexes videoList2, the list behind this
        // grid's adapter.
        videoGridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AdVideoSecondActivity.this,VideoFinalActivity.class);
                if (videoList2.get(position).get("videoid") != null) {
                    intent.putExtra("mediaid", videoList2.get(position).get("videoid").toString());
                }
                if (videoList2.get(position).get("videoname") != null){
                    intent.putExtra("videoname", videoList2.get(position).get("videoname").toString());
                }
                intent.putExtra("columcode",columcode);
                startActivity(intent);
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getVideoData() {
        HttpUtils http = new HttpUtils();
        // The response is expected to be a JSON array whose element 0 holds a "jql" array and
        // whose element 1 holds a "fjql" array, for example [{"jql":[...]},{"fjql":[...]}].
        http.send(HttpRequest.HttpMethod.GET,"http://app.videoportal.example/liaontv/vodinterface_searchForFilmAllType.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONArray array = new JSONArray(responseInfo.result);
                    JSONArray jqlArray = array.getJSONObject(0).getJSONArray("jql");
                    JSONObject video = null;
                    HashMap<String, Object> map = null;
                    for (int i =0;i<jqlArray.length();i++){
                        video = jqlArray.getJSONObject(i);
                        map = new HashMap<String, Object>();
                        // The server's "imgurl" is stored under "image". playurl and videotime are
                        // kept in the map, but the click handlers read only videoid and videoname.
                        map.put("image",video.opt("imgurl"));
                        map.put("videoname",video.opt("videoname"));
                        map.put("videoid",video.opt("videoid"));
                        map.put("playurl",video.opt("playurl"));
                        map.put("videotime",video.opt("videotime"));
                        videoList1.add(map);
                    }

                    // A missing element 1 or "fjql" key throws JSONException here. Control then
                    // jumps to the catch and skips the notify calls below.
                    JSONArray fjqlArray = array.getJSONObject(1).getJSONArray("fjql");
                    for (int i=0;i<fjqlArray.length();i++){
                        video = fjqlArray.getJSONObject(i);
                        map = new HashMap<>();
                        map.put("image",video.opt("imgurl"));
                        map.put("videoname",video.opt("videoname"));
                        map.put("videoid",video.opt("videoid"));
                        map.put("playurl",video.opt("playurl"));
                        map.put("videotime",video.opt("videotime"));
                        videoList2.add(map);
                    }
                    // Both notifications wait until both lists are filled.
                    adapter1.notifyDataSetChanged();
                    adapter2.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }
}
