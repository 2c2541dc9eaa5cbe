/*
 * Records what one ad request put on screen so the caller can take it down later from any thread.
 * All accessors share this object's monitor. remove() reads the layout and dialog under that
 * monitor at the moment of the call, then posts their removal to the main looper, so anything
 * resolved after that call is not taken down by it.
 */
package jp.zenvanex.omotenashiunity.wrapper;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * showAd の戻り値
 * Holds what an ad request showed: the layout of a banner, banner row or icons, or the popup
 * dialog. The wrapper checks isRemoveCalled() under this object's lock before it shows anything,
 * so remove() before the ad shows means it never shows.
 */
public class AdViewPromise {
	private String type;
	private RelativeLayout layout;
	private Dialog dialog;
	/**
	 * Goes only from false to true; nothing here resets it.
	 */
	private boolean removeCalled = false;

	public synchronized void setType(String type) {
		this.type = type;
	}

	/**
	 * 表示した広告タイプ (POPUP, ICON, BANNER)
	 */
	public synchronized String getType() {
		return type;
	}

	public synchronized void resolve(RelativeLayout layout) {
		this.layout = layout;
	}

	public synchronized void resolve(Dialog dialog) {
		this.dialog = dialog;
	}

	public synchronized boolean isRemoveCalled() {
		return removeCalled;
	}

	/**
	 * 広告削除
	 * May be called from any thread. The view is taken off the screen on the main thread.
	 */
	public void remove() {
		final RelativeLayout removedLayout;
		final Dialog removedDialog;
		synchronized (this) {
			removeCalled = true;
			removedLayout = layout;
			removedDialog = dialog;
		}
		// Even when remove() is called on the main thread, the removal waits in the queue until
		// the looper next runs.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				if (removedLayout != null && removedLayout.getParent() != null) {
					((ViewGroup) removedLayout.getParent()).removeView(removedLayout);
				}
				if (removedDialog != null) {
					removedDialog.dismiss();
				}
			}
		});
	}
}
