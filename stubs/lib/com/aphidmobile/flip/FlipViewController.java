// Stand-in for the Aphid FlipViewController, an OpenGL page-flip view: it shows the adapter's page
// at the selected position as its only child. A vertical swipe flips to the next page (up) or the
// previous one (down). Every flip reports onViewFlipped, with the same position when it is pushed past
// the first or the last page.
package com.aphidmobile.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

public class FlipViewController extends AdapterView<Adapter> {

	public interface ViewFlipListener {
		void onViewFlipped(View view, int position);
	}

	public interface FinishListener {
		void flipFinish();
	}

	private final int touchSlop;
	private Adapter adapter;
	private View page;
	private int selected;
	private ViewFlipListener flipListener;
	private float downX, downY;

	private final DataSetObserver observer = new DataSetObserver() {
		public void onChanged() {
			showPage();
		}

		public void onInvalidated() {
			showPage();
		}
	};

	public FlipViewController(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The pages are shown as they are, no snapshots are taken. */
	public void setAnimationBitmapFormat(Bitmap.Config format) {
	}

	public void setOnViewFlipListener(ViewFlipListener l) {
		flipListener = l;
	}

	/** No gesture of this stand-in finishes, so the listener is never called. */
	public void setFinishListener(FinishListener l) {
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		showPage();
	}

	@Override
	public View getSelectedView() {
		return page;
	}

	@Override
	public int getSelectedItemPosition() {
		return selected;
	}

	@Override
	public void setSelection(int position) {
		selected = position;
		showPage();
	}

	/** Flips forward; past the last page it goes back to the first. */
	public void toNext() {
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0)
			return;
		selected = (selected + 1) % count;
		showPage();
		flipListener();
	}

	private void flip(int step) {
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0)
			return;
		if (selected + step >= 0 && selected + step < count) {
			selected += step;
			showPage();
		}
		flipListener();
	}

	private void flipListener() {
		if (flipListener != null)
			flipListener.onViewFlipped(page, selected);
	}

	/** The page on screen is the live view, so redrawing it shows its new content. */
	public void refreshPage(int pageIndex) {
		if (page != null && pageIndex == selected)
			page.invalidate();
	}

	/** No renderer to resume or pause. */
	public void onResume() {
	}

	public void onPause() {
	}

	private void showPage() {
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0) {
			removeAllViewsInLayout();
			page = null;
		} else {
			selected = Math.max(0, Math.min(selected, count - 1));
			View v = adapter.getView(selected, page, this);
			if (v != page) {
				removeAllViewsInLayout();
				addViewInLayout(v, 0, generateDefaultLayoutParams(), true);
				page = v;
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (page != null)
			page.measure(MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - getPaddingLeft()
					- getPaddingRight()), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Math.max(0,
					getMeasuredHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (page != null)
			page.layout(getPaddingLeft(), getPaddingTop(), right - left - getPaddingRight(), bottom - top
					- getPaddingBottom());
	}

	/** A vertical swipe that ends here flips and is taken from the page, so it clicks nothing. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX, dy = ev.getY() - downY;
			boolean vertical = Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx);
			if (vertical) {
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				flip(dy < 0 ? 1 : -1);
				return true;
			}
		}
		super.dispatchTouchEvent(ev);
		return true;
	}
}
