/*
 * Builds a vertically scrolling board of flip cards from a list of news entries: one 300dp header
 * card for the first entry, then rows of two 150dp cards for the rest. Each card is a
 * RelativeLayout that holds a FlipViewController and a loading spinner in its bottom-right corner,
 * and the controller is fed by its own small page list through a NewsViewAdapter. drawView throws
 * away and rebuilds every card. notifyDataByIndex later swaps one entry into a single card and
 * flips it, and showAllBar and gonAllBar toggle every spinner at once.
 */
package com.cyvelix.lntv.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.aphidmobile.flip.FlipViewController;

import java.util.ArrayList;
import java.util.List;

public class NewsFlipView extends LinearLayout {
    private Context mContext;
    /**
     * Number of times an entry is copied into its card's page list, and one more than the page
     * each card starts on; with 1, every card holds a single page and opens on page 0.
     */
    private int number = 1;
    /**
     * This list, adapterList, flipListDatas and barList are appended together in card order, so
     * index k in all four belongs to the card that shows entry k of the drawn list.
     */
    private List<FlipViewController> flipViewList = new ArrayList<FlipViewController>();
    private List<NewsViewAdapter> adapterList = new ArrayList<NewsViewAdapter>();
    private List<List<NewsData>> flipListDatas = new ArrayList<List<NewsData>>();
    private List<ProgressBar> barList = new ArrayList<ProgressBar>();
    LayoutInflater inflater;
    private List<NewsData> mList;

    public NewsFlipView(Context context) {
        super(context);
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void drawView(List<NewsData> list) {
        System.out.println("drawView1");
        // mList is replaced even for an empty list, but then the old cards and the four lists stay
        // as they were, so notifyDataByIndex keeps working on them.
        mList = list;
        if (list.size() < 1)
            return;
        removeAllViews();
        flipViewList.clear();
        adapterList.clear();
        flipListDatas.clear();
        barList.clear();
        ScrollView sv = new ScrollView(mContext);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        addHeadLayout(layout, mList.get(0));
        // The header took entry 0, so rows start at 1 and take entries i and i+1; with 6 entries
        // the rows are (1,2), (3,4) and (5, filler).
        for (int i = 1; i < mList.size(); i+=2) {
            System.out.println("i:"+i);
            addItemLayout(layout, i);
        }
        sv.addView(layout);
        this.addView(sv);
        System.out.println("drawView end");

    }

    private void addItemLayout(LinearLayout layout, int i) {
        LinearLayout itemlayout = new LinearLayout(mContext);
        itemlayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, dip2px(mContext, 150)));
        itemlayout.setOrientation(LinearLayout.HORIZONTAL);
        // Padding is in raw pixels, not dp: 10 on top and 5 on the right of each row card.
        addFlipViewToLayout(itemlayout, 0, 10, 5, 0,mList.get(i));
        if(i+1>=mList.size())
        {
            // An odd count leaves the last entry alone in its row, and a bare View takes the
            // right-hand slot.
            addEmptyView(itemlayout);
            System.out.println("addEmptyView:");
        }
        else
        {
            addFlipViewToLayout(itemlayout, 0, 10, 5, 0,mList.get(i+1));
        }
        layout.addView(itemlayout);
    }

    private void addHeadLayout(LinearLayout layout, NewsData data) {
        LinearLayout headView = new LinearLayout(mContext);
        headView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, dip2px(mContext, 300)));
        addFlipViewToLayout(headView, 0, 0, 0, 0,data);
        layout.addView(headView);
    }

    private void addFlipViewToLayout(LinearLayout layout, int l, int t, int r,
            int b, NewsData data) {

        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        ProgressBar bar = new ProgressBar(mContext);

        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
                dip2px(mContext, 33), dip2px(mContext, 33));
        // The spinner is a 33dp square pinned to the card's bottom-right corner; the 15dp right
        // and bottom padding pulls its drawing in from that corner.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mp);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bar.setLayoutParams(lp);
        bar.setPadding(0, 0, dip2px(mContext, 15), dip2px(mContext, 15));
        bar.setVisibility(View.VISIBLE);

        FlipViewController flipView = new FlipViewController(mContext);
        flipView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

        // RGB_565 stores animation frames at 16 bits per pixel with no alpha, half the memory of
        // ARGB_8888.
        flipView.setAnimationBitmapFormat(Bitmap.Config.RGB_565);
        flipView.setPadding(l, t, r, b);
        List<NewsData> list = new ArrayList<NewsData>();
        initList(list,data);
        NewsViewAdapter adapter = new NewsViewAdapter(mContext, flipView, list);
        // The listener is captured now; setItemOnClickListener after drawView reaches only cards
        // built by a later drawView.
        adapter.setLayoutClickListener(ItemOnClickListener);
        flipView.setAdapter(adapter);
        flipView.setSelection(number - 1);
        flipViewList.add(flipView);
        adapterList.add(adapter);
        flipListDatas.add(list);
        barList.add(bar);

        relativeLayout.addView(flipView);
        relativeLayout.addView(bar);
        layout.addView(relativeLayout);
    }

    private void addEmptyView(LinearLayout layout) {
        View emptyView = new View(mContext);
        layout.addView(emptyView);
    }

    private void initList(List<NewsData> list, NewsData data) {
        // Adds the same object number times, so every page of a card starts out showing the one
        // entry.
        for (int i = 0; i < number; i++) {
            list.add(data);
        }

    }

    private OnClickListener ItemOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    public OnClickListener getItemOnClickListener() {
        return ItemOnClickListener;
    }

    public void setItemOnClickListener(OnClickListener itemOnClickListener) {
        ItemOnClickListener = itemOnClickListener;
    }

    public void notifyDataByIndex(int index, NewsData data) {
        // An index with no card, e.g. any index before the first drawView, is ignored.
        if(index<flipListDatas.size())
        {
            int selectFlipIndex = flipViewList.get(index).getSelectedItemPosition();
            System.out.println("index:"+index+" selectFlipIndex:"+selectFlipIndex);
            List<NewsData> list = flipListDatas.get(index);
            printList(list);
            for(int i=0;i<list.size();i++)
            {
                // The page that toNext shows, the one after the current one (the current one itself
                // when the card has one page), is set to data, once per list element, so the result
                // is one replacement.
                list.remove((selectFlipIndex+1)%list.size());
                list.add((selectFlipIndex+1)%list.size(), data);
            }
            System.out.println("after");
            printList(list);
            adapterList.get(index).notifyDataSetChanged();
            // Flips forward after the change, onto the page that changed.
            flipViewList.get(index).toNext();
        }
    }

    private void printList(List<NewsData> list) {
        for(int i=0;i<list.size();i++)
        {
            System.out.println("getChannel_name:"+list.get(i).getChannel_name());
        }
    }

    public void showAllBar() {
        for (int i = 0; i < barList.size(); i++) {
            barList.get(i).setVisibility(View.VISIBLE);
        }
    }

    public void gonAllBar() {
        for (int i = 0; i < barList.size(); i++) {
            barList.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Divides by density and adds 0.5 before truncating, which rounds: 100px at density 1.5 gives
     * 66.67 + 0.5, so 67.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Same rounding the other way: 33dp at density 1.5 is 49.5 + 0.5, so 50px; 150dp at density 2
     * is 300px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
