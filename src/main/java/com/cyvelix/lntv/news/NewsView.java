/*
 * Hosts one FlipViewController that fills the view. As a touch listener it claims mostly
 * horizontal rightward drags so they are not passed on, and lets other movement through.
 */
package com.cyvelix.lntv.news;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.aphidmobile.flip.FlipViewController;

public class NewsView extends LinearLayout implements View.OnTouchListener {
    private Context mContext;
    private FlipViewController flipView;
    /**
     * Start of the current gesture; it is set on ACTION_DOWN and not reset on ACTION_UP.
     */
    private float lastX = 0, lastY = 0;
    private float distanceX, distanceY;

    public NewsView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Each call removes the previous flip view and returns a new, empty one.
     */
    public FlipViewController getView() {
        removeAllViews();
        flipView = new FlipViewController(mContext);
        flipView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        addView(flipView);
        return flipView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = event.getX();
                lastY = event.getY();
                System.out.println(" lastY :" + lastY + " lastX:" + lastX);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float currentX = event.getX();
                float currentY = event.getY();
                // A zero start is taken to mean no ACTION_DOWN was seen, so the first move becomes
                // the start and both distances begin at 0.
                if (lastX == 0 || lastY == 0) {
                    lastX = currentX;
                    lastY = currentY;
                }
                distanceY = Math.abs(currentY - lastY);
                distanceX = currentX - lastX;
                System.out.println(" currentX :" + currentX + " lastX:" + lastX);
                System.out.println(" currentY :" + currentY + " lastY:" + lastY);
                System.out.println(" distanceY :" + distanceY + " distanceX:" + distanceX);
                // a mostly horizontal swipe to the right consumes the event
                if (distanceY < 100 && distanceX > 50) {
                    System.out
                            .println("------------------------");
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                break;
            }
        }
        return false;
    }

}
