/*
 * Drives OmotenashiUnity.showAd and showAdAutoSize against ads served through
 * AdLinkApiRequest.AD_SPOTS, then checks the views, dialog and log lines they leave behind. Each
 * served image is a real PNG file written by ad() and reached by a file: URL. After each showAd
 * the test idles the main looper before it looks at the screen, and it learns about clicks by
 * counting measurement log lines under the omote_sdk tag.
 */
package jp.zenvanex.omotenashiunity.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import jp.zenvanex.omotenashi.api.AdInfo;
import jp.zenvanex.omotenashi.api.AdLinkApiRequest;

@RunWith(RobolectricTestRunner.class)
public class OmotenashiUnityAdTest {
	private Activity activity;
	/**
	 * JUnit builds a new instance for each test, so ids restart at 1 in every test, and a serve
	 * call replaces any entry already stored under the same id.
	 */
	private int nextShowId = 1;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		OmotenashiUnity.initialize(activity);
	}

	/**
	 * Moves the main looper's clock 5000 ms after every test, the length of the click block that
	 * aClickSendsOneMeasurement... checks, so that block has run out before the test ends.
	 */
	@After
	public void letTheClickBlockPass() {
		idleFor(5000);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Writes a real PNG file and serves it as an ad of the given type. */
	private AdInfo ad(String type, String id, int width, int height) throws IOException {
		// The bitmap's pixel size is the size the assertions expect, because plain showAd keeps
		// images at their own size.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		File file = new File(activity.getFilesDir(), id + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AdInfo ad = new AdInfo();
		ad.TYPE = type;
		ad.ID = id;
		ad.URL = file.toURI().toString();
		return ad;
	}

	private int serve(AdInfo... ads) {
		AdLinkApiRequest.AD_SPOTS.put(nextShowId, ads);
		return nextShowId++;
	}

	private ViewGroup content() {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	/** The layout that the last showAd added. */
	private RelativeLayout shown() {
		// Relies on showAd appending its layout as the last child of the activity's content view.
		return (RelativeLayout) content().getChildAt(content().getChildCount() - 1);
	}

	private static Bitmap bitmapOf(View imageView) {
		return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
	}

	/**
	 * Counts the measurement request lines that MeasurementAdApiRequest sends through ApiRequest,
	 * which begin with "measurement:".
	 */
	private static int measurementsSent() {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("omote_sdk")) {
			if (item.msg.startsWith("measurement:")) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void singleBannerIsPlacedByItsPositionAndAnUnknownOneGoesBottomCentre() throws IOException {
		int showId = serve(ad("BANNER", "b1", 300, 50));
		AdViewPromise promise = OmotenashiUnity.showAd(activity, "BANNER", "TOP_RIGHT", showId, 0);
		idle();
		assertEquals("BANNER", promise.getType());
		assertEquals(Gravity.RIGHT | Gravity.TOP, shown().getGravity());
		// Width 300 is the PNG's own width, because plain showAd does not scale the image.
		assertEquals(300, bitmapOf(shown().getChildAt(0)).getWidth());

		// An unknown position such as "NOWHERE" falls back to bottom centre.
		OmotenashiUnity.showAd(activity, "BANNER", "NOWHERE", showId, 0);
		idle();
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, shown().getGravity());
	}

	@Test
	public void bannerRowWiderThanTheScreenIsRepeatedWithGapsAndScrollsAround() throws IOException {
		// One copy is 3 * (150 + 5) = 465 pixels; the screen is 320 wide, so three copies are needed.
		int showId = serve(ad("BANNER", "r1", 150, 50), ad("BANNER", "r2", 150, 50), ad("BANNER", "r3", 150, 50));
		OmotenashiUnity.showAd(activity, "BANNER", "BOTTOM", showId, 0);
		idle();
		HorizontalScrollViewForIconArray row = (HorizontalScrollViewForIconArray) shown().getChildAt(0);
		LinearLayout images = (LinearLayout) row.getChildAt(0);
		// Nine images are three copies of the three served banners.
		assertEquals(9, images.getChildCount());
		// Child 2 ends the first copy and still has the 5 px gap, so copies are spaced like the
		// images within them; only the last image, child 8, has none.
		assertEquals(5, ((MarginLayoutParams) images.getChildAt(2).getLayoutParams()).rightMargin);
		assertEquals(0, ((MarginLayoutParams) images.getChildAt(8).getLayoutParams()).rightMargin);
		// 3 * 465 - 5 = 1390 px, the three copies less the last image's missing gap.
		assertEquals(3 * 465 - 5, images.getWidth());

		// At 1 px per 20 ms, one second scrolls about 50 px.
		idleFor(1000);
		assertTrue(row.getScrollX() > 0);
		// Putting scrollX exactly one copy in makes the next tick jump back to 0, so after 100 ms,
		// or five ticks, it is only a few pixels in.
		row.scrollTo(465, 0);
		idleFor(100);
		assertTrue(row.getScrollX() < 10);
	}

	@Test
	public void iconsStackAtTheirCornerWithBottomGaps() throws IOException {
		int showId = serve(ad("ICON", "i1", 60, 60), ad("ICON", "i2", 60, 60));
		AdViewPromise promise = OmotenashiUnity.showAd(activity, "ICON", "BOTTOM_LEFT", showId, 0);
		idle();
		assertEquals("ICON", promise.getType());
		assertEquals(Gravity.LEFT | Gravity.BOTTOM, shown().getGravity());
		LinearLayout icons = (LinearLayout) shown().getChildAt(0);
		assertEquals(LinearLayout.VERTICAL, icons.getOrientation());
		// 65 is the first icon's 60 px height plus its 5 px bottom gap; the last icon gets no gap.
		assertEquals(65, icons.getChildAt(1).getTop());
		assertEquals(0, ((MarginLayoutParams) icons.getChildAt(1).getLayoutParams()).bottomMargin);
	}

	@Test
	public void popupShowsTheImageWithACloseButtonAndEitherTapClosesIt() throws IOException {
		int showId = serve(ad("POPUP", "p1", 250, 300));
		AdViewPromise promise = OmotenashiUnity.showAd(activity, "POPUP", "CENTER", showId, 0);
		idle();
		assertEquals("POPUP", promise.getType());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		FrameLayout layout = (FrameLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// The popup image is drawn as the layout's background at its own 250 px width.
		assertEquals(250, ((BitmapDrawable) layout.getBackground()).getBitmap().getWidth());
		ImageView close = (ImageView) layout.getChildAt(0);
		assertNotNull(close.getDrawable());
		assertEquals(Gravity.RIGHT | Gravity.TOP, ((FrameLayout.LayoutParams) close.getLayoutParams()).gravity);

		// Closing with the close button sends no measurement.
		close.performClick();
		assertFalse(dialog.isShowing());
		assertEquals(0, measurementsSent());

		OmotenashiUnity.showAd(activity, "POPUP", "CENTER", showId, 0);
		idle();
		// Clicking the image itself also closes the popup, but it sends one measurement.
		dialog = ShadowDialog.getLatestDialog();
		((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(1, measurementsSent());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void autoSizeScalesEveryImageByTheDisplayDensity() throws IOException {
		int showId = serve(ad("BANNER", "s1", 100, 20));
		OmotenashiUnity.showAd(activity, "BANNER", "TOP", showId, 0);
		idle();
		assertEquals(100, bitmapOf(shown().getChildAt(0)).getWidth());
		OmotenashiUnity.showAdAutoSize(activity, "BANNER", "TOP", showId, 0);
		idle();
		// The xhdpi density is 2, so the 100 x 20 image becomes 200 x 40.
		assertEquals(200, bitmapOf(shown().getChildAt(0)).getWidth());
		assertEquals(40, bitmapOf(shown().getChildAt(0)).getHeight());
	}

	@Test
	public void aClickSendsOneMeasurementAndBlocksClicksOnEveryAdFor5Seconds() throws IOException {
		OmotenashiUnity.showAd(activity, "BANNER", "TOP", serve(ad("BANNER", "b1", 100, 20)), 0);
		idle();
		View banner = shown().getChildAt(0);
		OmotenashiUnity.showAd(activity, "ICON", "TOP_LEFT", serve(ad("ICON", "i1", 60, 60)), 0);
		idle();
		View icon = ((ViewGroup) shown().getChildAt(0)).getChildAt(0);

		// The icon click comes right after the banner click, so it is blocked even though it is a
		// different ad; only the banner's measurement is sent.
		banner.performClick();
		icon.performClick();
		assertEquals(1, measurementsSent());
		assertTrue(ShadowLog.getLogsForTag("omote_sdk").toString().contains("ad_id=b1"));
		// Once 5000 ms have passed, a click sends a measurement again.
		idleFor(5000);
		icon.performClick();
		assertEquals(2, measurementsSent());
	}

	@Test
	public void removeBeforeTheAdShowsStopsItAndAfterTakesItAway() throws IOException {
		int bannerId = serve(ad("BANNER", "b1", 100, 20));
		// remove() runs before the looper has shown the ad, so the layout is never added.
		OmotenashiUnity.showAd(activity, "BANNER", "TOP", bannerId, 0).remove();
		idle();
		assertEquals(0, content().getChildCount());

		AdViewPromise banner = OmotenashiUnity.showAd(activity, "BANNER", "TOP", bannerId, 0);
		idle();
		assertEquals(1, content().getChildCount());
		// After the ad has shown, remove() takes the layout off only once its posted work runs,
		// hence the idle().
		banner.remove();
		idle();
		assertEquals(0, content().getChildCount());

		AdViewPromise popup = OmotenashiUnity.showAd(activity, "POPUP", "CENTER", serve(ad("POPUP", "p1", 100, 100)), 0);
		idle();
		popup.remove();
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void harmlessMistakesLogAWarningAndShowNothing() throws IOException {
		AdInfo unknown = ad("VIDEO", "v1", 10, 10);
		AdInfo undecodable = ad("BANNER", "u1", 10, 10);
		// Overwrites the PNG so that copying it still works but the bytes cannot be decoded as an
		// image.
		try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "u1.png"))) {
			out.write("not a png".getBytes());
		}
		// Four cases: an id that was never served (the ads come back null), an empty ad list, an
		// unknown ad type and an image that cannot be decoded. Each must log one warning, so four
		// warnings in all, and show nothing.
		int[] showIds = { 999, serve(), serve(unknown), serve(undecodable) };
		for (int showId : showIds) {
			OmotenashiUnity.showAd(activity, "BANNER", "TOP", showId, 0);
			idle();
		}
		assertEquals(0, content().getChildCount());
		int warnings = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("omote_sdk")) {
			warnings += item.type == android.util.Log.WARN ? 1 : 0;
		}
		assertEquals(4, warnings);
		// No popup dialog was ever created.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
