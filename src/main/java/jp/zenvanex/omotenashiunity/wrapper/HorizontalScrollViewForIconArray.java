/*
 * Scrolls a row of images by itself, one pixel every 20 ms once startAutoScroll is called, and
 * jumps back by the width given to setLoopWidth.
 */
package jp.zenvanex.omotenashiunity.wrapper;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * 複数アイコン配列用の自動スクロールビュー
 * The row holds the same images several times over. Once the scroll position passes one copy's
 * width, it moves back by that width, so the row looks endless.
 */
public class HorizontalScrollViewForIconArray extends HorizontalScrollView {
	private static final int SCROLL_STEP = 1;
	private static final long SCROLL_INTERVAL = 20;

	private int loopWidth = 0;

	// Posted with the view's own postDelayed, so it waits while the view is detached.
	private final Runnable autoScroll = new Runnable() {
		public void run() {
			// With loopWidth 465, scrollX 465 jumps to 0 and 466 jumps to 1; while loopWidth is 0
			// the row only moves right.
			if (loopWidth > 0 && getScrollX() >= loopWidth) {
				scrollBy(-loopWidth, 0);
			} else {
				scrollBy(SCROLL_STEP, 0);
			}
			postDelayed(this, SCROLL_INTERVAL);
		}
	};

	public HorizontalScrollViewForIconArray(Context context) {
		super(context);
	}

	/**
	 * 1周分の幅
	 */
	public void setLoopWidth(int loopWidth) {
		this.loopWidth = loopWidth;
	}

	public void startAutoScroll() {
		// Dropping any pending run first keeps repeated calls from starting two loops that would
		// scroll at double speed.
		removeCallbacks(autoScroll);
		postDelayed(autoScroll, SCROLL_INTERVAL);
	}
}
