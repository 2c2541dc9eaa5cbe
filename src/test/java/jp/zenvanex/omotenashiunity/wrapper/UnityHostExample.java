/*
 * Stand-in for the Unity game that loads this plug-in: it calls OmotenashiUnity the way a game
 * does, plays the ad server through the SDK stand-in, and prints what each call produced.
 * Start it with: mvn -B test -Dtest=UnityHostExample
 */
package jp.zenvanex.omotenashiunity.wrapper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import jp.zenvanex.omotenashi.api.AdInfo;
import jp.zenvanex.omotenashi.api.AdLinkApiRequest;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	private Activity activity;

	@Test
	public void runGame() throws Exception {
		// Sends Android log lines to standard output, so each omote_sdk request line prints
		// between the println lines.
		ShadowLog.stream = System.out;
		activity = Robolectric.buildActivity(Activity.class).setup().get();

		// Called first, as the tests' setUp does, before any other OmotenashiUnity call.
		OmotenashiUnity.initialize(activity);
		System.out.println("getInstallId() = " + OmotenashiUnity.getInstallId());
		OmotenashiUnity.sendSession();
		// Both parameters go with the next sendLtv and are then cleared.
		OmotenashiUnity.addParameter("stage", "3");
		OmotenashiUnity.addParameter("score", "1200");
		OmotenashiUnity.sendLtv(10);
		OmotenashiUnity.sendEvent(1, "purchase", "shop", "order-1", "sku-1", "gem pack", 1.99, 2, "USD");
		// From here on, requests carry app_viewer_id=viewer-42 until it is deleted.
		OmotenashiUnity.sendConversion("viewer-42");
		idle();
		OmotenashiUnity.deleteAppViewerId();
		// This session line has no app viewer id any more.
		OmotenashiUnity.sendSession();
		idle();
		// 100 px scaled by the display density.
		System.out.println("getAdHeight() = " + OmotenashiUnity.getAdHeight());

		// The ad server's spots, with images written as real PNG files.
		serve(1, "BANNER", ad("b1", 300, 50, Color.BLUE));
		// Three banners 150 px wide are wider than the screen together, so they show as an
		// endlessly scrolling row.
		serve(2, "BANNER", ad("r1", 150, 50, Color.RED), ad("r2", 150, 50, Color.GREEN), ad("r3", 150, 50, Color.BLUE));
		serve(3, "ICON", ad("i1", 60, 60, Color.MAGENTA), ad("i2", 60, 60, Color.CYAN));
		serve(4, "POPUP", ad("p1", 250, 300, Color.YELLOW));

		// The promise is kept so the banner can be removed at the end.
		AdViewPromise banner = show("showAd banner TOP", OmotenashiUnity.showAd(activity, "BANNER", "TOP", 1, 0));
		show("showAd banner row BOTTOM", OmotenashiUnity.showAd(activity, "BANNER", "BOTTOM", 2, 0));
		// Auto size scales each icon by the display density.
		show("showAdAutoSize icons TOP_RIGHT", OmotenashiUnity.showAdAutoSize(activity, "ICON", "TOP_RIGHT", 3, 0));
		show("showAd popup", OmotenashiUnity.showAd(activity, "POPUP", "CENTER", 4, 0));

		// Child 0 of the content view is the first layout added, the single banner, and its child
		// 0 is the banner image; clicking it sends a measurement for b1.
		System.out.println("== click on the single banner");
		((ViewGroup) contentView().getChildAt(0)).getChildAt(0).performClick();
		idle();
		System.out.println("== remove() on the banner's promise");
		// The layout leaves the screen only once the posted removal runs, hence the idle() before
		// the screen is printed.
		banner.remove();
		idle();
		printScreen();
	}

	/**
	 * Idles first so the queued show work has run, then prints the promise's type and the screen,
	 * and passes the promise through.
	 */
	private AdViewPromise show(String title, AdViewPromise promise) {
		idle();
		System.out.println("== " + title + ": type " + promise.getType());
		printScreen();
		return promise;
	}

	/**
	 * Casts every child of the content view to RelativeLayout, as each is a layout added by
	 * showAd; any other kind of view would throw ClassCastException here.
	 */
	private void printScreen() {
		ViewGroup content = contentView();
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			System.out.println("view " + i + ": " + describe(child) + " gravity " + ((RelativeLayout) child).getGravity());
			print(child, "  ");
		}
		// getLatestDialog reports only the most recent dialog, which is enough here because only
		// one popup is shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("dialog: " + (dialog == null ? "none" : dialog.isShowing() ? "showing" : "dismissed"));
	}

	/**
	 * Walks the tree depth first, indenting two more spaces for each level.
	 */
	private void print(View view, String indent) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				System.out.println(indent + describe(child));
				print(child, indent + "  ");
			}
		}
	}

	private static String describe(View view) {
		return view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + " at " + view.getLeft() + "," + view.getTop();
	}

	private ViewGroup contentView() {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets TYPE on every ad, because ad() below leaves it unset.
	 */
	private static void serve(int showId, String type, AdInfo... ads) {
		for (AdInfo ad : ads) {
			ad.TYPE = type;
		}
		AdLinkApiRequest.AD_SPOTS.put(showId, ads);
	}

	/**
	 * Writes a solid colour PNG of the exact size to the files folder and serves it through a
	 * file: URL, so AdLinkApiRequest.showAd can copy it into the cache without any network.
	 */
	private AdInfo ad(String id, int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(activity.getFilesDir(), id + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AdInfo ad = new AdInfo();
		ad.ID = id;
		ad.URL = file.toURI().toString();
		return ad;
	}
}
