/*
 * Checks that the reporting calls of OmotenashiUnity reach the SDK with the right values, by
 * reading each request's omote_sdk log line, which ApiRequest writes with the install id, any kept
 * app viewer id and the request's own values. It also checks the ad height and the image cache
 * path helpers.
 */
package jp.zenvanex.omotenashiunity.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OmotenashiUnityReportingTest {
	private Activity activity;
	/**
	 * Read once in setUp; each test compares the log lines against it.
	 */
	private String installId;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		OmotenashiUnity.initialize(activity);
		installId = OmotenashiUnity.getInstallId();
	}

	/** What the stand-in server received: one omote_sdk log line a request. */
	private List<ShadowLog.LogItem> sent() {
		// Idles the main looper first, so anything the calls queued there has run before the log
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowLog.getLogsForTag("omote_sdk");
	}

	private String lastSent() {
		List<ShadowLog.LogItem> logs = sent();
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void installIdStaysTheSame() {
		// 36 is the length of a UUID string: 32 hex digits and 4 hyphens.
		assertEquals(36, installId.length());
		assertEquals(installId, OmotenashiUnity.getInstallId());
	}

	@Test
	public void conversionKeepsAppViewerIdForLaterRequestsUntilDeleted() {
		OmotenashiUnity.sendConversion("viewer-1");
		assertEquals("conversion: install_id=" + installId + ", app_viewer_id=viewer-1", lastSent());
		// The viewer id stored by the conversion stays in SharedPreferences and is added to every
		// later request.
		OmotenashiUnity.sendSession();
		assertEquals("session: install_id=" + installId + ", app_viewer_id=viewer-1", lastSent());

		// After deleting it, requests carry only the install id.
		OmotenashiUnity.deleteAppViewerId();
		OmotenashiUnity.sendSession();
		assertEquals("session: install_id=" + installId, lastSent());
	}

	@Test
	public void ltvCarriesItsCvPointAndOnlyTheParametersAddedSinceTheLastLtv() {
		OmotenashiUnity.addParameter("stage", "3");
		OmotenashiUnity.addParameter("score", "1200");
		OmotenashiUnity.sendLtv(10);
		// Parameters print in the order they were added, because LtvApiRequest keeps them in a
		// LinkedHashMap.
		assertEquals("ltv: install_id=" + installId + ", cv_point=10, params={stage=3, score=1200}", lastSent());
		OmotenashiUnity.sendLtv(20);
		// The first LTV cleared the parameters, so this one carries none.
		assertEquals("ltv: install_id=" + installId + ", cv_point=20, params={}", lastSent());
	}

	@Test
	public void eventCarriesAllNineValues() {
		OmotenashiUnity.sendEvent(7, "buy", "shop", "o-1", "sku-9", "gems", 1.5, 3, "JPY");
		assertEquals("event: install_id=" + installId + ", event_id=7, action=buy, label=shop, order_id=o-1,"
				+ " sku=sku-9, item_name=gems, price=1.5, quantity=3, currency=JPY", lastSent());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void adHeightIsAHundredPixelsAtTheDisplayDensity() {
		// 100 px times the xhdpi density of 2 gives 200.
		assertEquals(200, OmotenashiUnity.getAdHeight());
	}

	@Test
	public void eachImageUrlHasItsOwnCacheFile() {
		// getFileFullPath only hashes the URL and never fetches it, so the same URL always maps to
		// the same file in the cache folder and different URLs map to different files.
		String a = OmotenashiUnity.getFileFullPath("http://127.0.0.1/a.png");
		String b = OmotenashiUnity.getFileFullPath("http://127.0.0.1/b.png");
		assertEquals(a, OmotenashiUnity.getFileFullPath("http://127.0.0.1/a.png"));
		assertNotEquals(a, b);
		assertTrue(a.startsWith(activity.getCacheDir() + File.separator));
	}
}
