/*
 * Static entry points that forward tracking calls and ad display requests to the SDK's API
 * classes, all sharing one stored application context. initialize (or setSharedContext) must run
 * first, because every other method reads sharedContext. The send methods post their work to the
 * main looper and return at once. showAd and showAdAutoSize both go through showAdSub, which posts
 * the ad request and returns an AdViewPromise right away; when the request succeeds, the TYPE of
 * the first AdInfo selects a popup, icon column, single banner or scrolling banner row. Each
 * builder records its root view or dialog in the promise, and attaches on the main thread only if
 * remove has not been called.
 */
package jp.zenvanex.omotenashiunity.wrapper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jp.zenvanex.omotenashi.api.AdInfo;
import jp.zenvanex.omotenashi.api.AdLinkApiRequest;
import jp.zenvanex.omotenashi.api.ConversionApiRequest;
import jp.zenvanex.omotenashi.api.EventApiRequest;
import jp.zenvanex.omotenashi.api.InstallIdApi;
import jp.zenvanex.omotenashi.api.LtvApiRequest;
import jp.zenvanex.omotenashi.api.MeasurementAdApiRequest;
import jp.zenvanex.omotenashi.api.SessionApiRequest;
import jp.zenvanex.omotenashi.id.AppViewerIdManager;
import jp.zenvanex.omotenashi.image.ImageFileCacheManager;
import jp.zenvanex.omotenashi.util.DisplayUtil;
import jp.zenvanex.omotenashi.util.OmoteLog;

public class OmotenashiUnity {
	/**
	 * Application context used by every API call below; it stays null until initialize or
	 * setSharedContext runs.
	 */
	private static Context sharedContext;

	public static final String ADTYPE_POPUP = "POPUP";
	public static final String ADTYPE_ICON = "ICON";
	public static final String ADTYPE_BANNER = "BANNER";
	/**
	 * One flag shared by all banner and icon click listeners, so a click on any ad blocks clicks
	 * on every other ad until its 5000 ms reset runs; popup clicks do not check it.
	 */
	private static boolean mClicked = false;

	public static final String AD_BANNER_TOP_LEFT = "TOP_LEFT";
	public static final String AD_BANNER_TOP = "TOP";
	public static final String AD_BANNER_TOP_RIGHT = "TOP_RIGHT";

	public static final String AD_BANNER_RIGHT = "RIGHT";
	public static final String AD_BANNER_CENTER = "CENTER";
	public static final String AD_BANNER_LEFT = "LEFT";

	public static final String AD_BANNER_BOTTOM_LEFT = "BOTTOM_LEFT";
	public static final String AD_BANNER_BOTTOM = "BOTTOM";
	public static final String AD_BANNER_BOTTOM_RIGHT = "BOTTOM_RIGHT";

	/**
	 * Icon positions reuse the banner corner strings, but showIcon only handles these four
	 * corners; any other value leaves the icon layout's gravity unset.
	 */
	public static final String AD_ICON_TOP_LEFT = "TOP_LEFT";
	public static final String AD_ICON_TOP_RIGHT = "TOP_RIGHT";
	public static final String AD_ICON_BOTTOM_LEFT = "BOTTOM_LEFT";
	public static final String AD_ICON_BOTTOM_RIGHT = "BOTTOM_RIGHT";

	/**
	 * おもてなし初期化
	 * @param activity
	 */
	public static void initialize(Activity activity) {
		// Stores the application context rather than the activity, so the static field does not
		// keep the activity alive.
		setSharedContext(activity.getApplicationContext());
	}

	/**
	 * Context設定
	 * @param context
	 */
	public static void setSharedContext(Context context) {
		sharedContext = context;
		// The logger is set up again each time the context is replaced.
		OmoteLog.init(context);
	}

	/**
	 * コンバージョン
	 * @param appViewerId
	 */
	public static void sendConversion(final String appViewerId){
        // Posting to the main looper lets callers on any thread use this; sharedContext is read
        // when the runnable runs, not when sendConversion is called.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
          public void run() {
            ConversionApiRequest.sendConversion(sharedContext, appViewerId);
          }
        });
	}

	/**
	 * InstallID取得
	 */
	public static String getInstallId(){
		// Runs synchronously on the caller's thread, unlike the posted send methods.
		return InstallIdApi.getInstallId(sharedContext);
	}

	/**
	 * アプリビューアID削除
	 */
	public static void deleteAppViewerId(){
		// Synchronous; the manager method is called by its name as spelled.
		AppViewerIdManager.getInstance(sharedContext).deleteAppViewrId();
	}

	/**
	 * セッション
	 */
	public static void sendSession(){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
          public void run() {
            SessionApiRequest.sendSession(sharedContext);
          }
        });
	}

	/**
	 * LTV
	 * @param cvPoint
	 */
	public static void sendLtv(final int cvPoint){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
          public void run() {
            LtvApiRequest.sendLtv(sharedContext, cvPoint);
          }
        });
	}

	/**
	 * パラメータセット
	 * @param key
	 * @param value
	 */
	public static void addParameter(final String key, final String value){
		// Uses the same main-looper queue as sendLtv, so an addParameter call followed by a
		// sendLtv call from one thread runs in that order, since undelayed posts are handled first
		// in, first out.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				LtvApiRequest.addParam(key, value);
			}
		});
	}

	/**
	 * イベントトラッキング
	 * @param eventId
	 * @param action
	 * @param label
	 * @param order_id
	 * @param sku
	 * @param item_name
	 * @param price
	 * @param quantity
	 * @param currency
	 */
	public static void sendEvent(final int eventId, final String action, final String label,
		  final String order_id, final String sku, final String item_name,
		  final double price, final int quantity, final String currency){

	    Handler handler = new Handler(Looper.getMainLooper());
	    handler.post(new Runnable() {
	      public void run() {
	    	EventApiRequest.sendEvent(sharedContext, eventId, action, label, order_id, sku, item_name, price, quantity, currency);
	      }
	    });
	}

	/**
	 * AdHeight
	 *
	 */
	public static int getAdHeight(){
		// Runs on the caller's thread; the height comes from DisplayUtil and is only logged here.
		int height = DisplayUtil.getAdHeight(sharedContext, 100);
		OmoteLog.i("omote_sdk", "bannerHeight:"+height);
		return height;
	}

	/**
	 * 広告表示
	 * @param activity
	 * @param adType
	 * @param position
	 * @param showId
	 * @param sizeType
	 */
	public static AdViewPromise showAd(Activity activity, String adType, String position, int showId, int sizeType) {
		// A density of exactly 1.0f makes every builder use the decoded bitmaps unscaled.
		return showAdSub(activity, adType, position, showId, sizeType, 1.0f);
	}

	/**
	 * AutoSize有効の広告表示
	 * バナー広告のサイズを自動で調整します
	 * @param activity
	 * @param adType
	 * @param position
	 * @param showId
	 * @param sizeType
	 */
	public static AdViewPromise showAdAutoSize(Activity activity, String adType, String position, int showId, int sizeType) {
		// Scales every image by the display density; for example, at density 2.0 a 320x50 bitmap
		// is shown as 640x100.
		float density = DisplayUtil.getDensity(sharedContext);
		return showAdSub(activity, adType, position, showId, sizeType, density);
	}

	/**
	 * Returns the promise before any request or view exists, so a caller can call remove before
	 * anything is shown; the builders check for that when they start and again just before they
	 * attach.
	 */
	public static AdViewPromise showAdSub(final Activity activity, final String adType, final String position,
										  final int showId, final int sizeType, final float density) {
		final AdViewPromise promise = new AdViewPromise();

        AdLinkApiRequest.AdApiListener listener = new AdLinkApiRequest.AdApiListener() {
			@Override
			public void onRequestSuccess(AdInfo[] ai) {
				// A null or empty result stops here after a warning, so the promise never gets a
				// type or a view.
				if(ai == null){
					OmoteLog.w("omote_sdk", "\u5e83\u544a\u60c5\u5831\u304cnull\u3067\u3059\u3002\u51e6\u7406\u3092\u4e2d\u6b62\u3057\u307e\u3059\u3002");
					return;
				} else if (ai.length == 0) {
					OmoteLog.w("omote_sdk", "\u5e83\u544a\u60c5\u5831\u304c\u7a7a\u3067\u3059\u3002\u51e6\u7406\u3092\u4e2d\u6b62\u3057\u307e\u3059\u3002");
					return;
				}
				// Only element 0 decides the ad type; the other entries are used only by the icon
				// and banner-array builders.
				String type = ai[0].TYPE;
				OmoteLog.i("omote_sdk", "\u5e83\u544a\u60c5\u5831\u53d7\u53d6\u308a\u5b8c\u4e86\uff1aTYPE = " + type);
				if (type.equals(ADTYPE_POPUP)) {
					promise.setType(ADTYPE_POPUP);
					showPopup(activity, ai, density, promise);
				} else if (type.equals(ADTYPE_ICON)) {
					promise.setType(ADTYPE_ICON);
					showIcon(activity, ai, position, density, promise);
				} else if (type.equals(ADTYPE_BANNER)) {
					promise.setType(ADTYPE_BANNER);
					// For example, three BANNER entries produce a scrolling row of images, while
					// one entry produces a single banner.
					if (ai.length > 1) {
						showBannerIconArray(activity, ai, position, density, promise);
					} else {
						showBanner(activity, ai, position, density, promise);
					}
				} else {
					// An unknown type only logs a warning, and the promise keeps no type.
					OmoteLog.w("omote_sdk", "\u4e0d\u660e\u306a\u5e83\u544a\u30bf\u30a4\u30d7\u3067\u3059\uff1aTYPE = " + type);
				}
			}
		};
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
          public void run() {
            // The listener may be called on any thread; each builder posts its own attach step
            // back to the main looper.
            AdLinkApiRequest.showAd(activity, adType, position, showId, listener);
          }
        });
		return promise;
	}

	private static void showBanner(final Activity activity, final AdInfo[] info, final String position, final float density, final AdViewPromise promise){
		// Stops before building anything if remove was called while the request was in flight.
		if (promise.isRemoveCalled()) {
			OmoteLog.w("omote_sdk", "\u3059\u3067\u306b remove() \u304c\u547c\u3070\u308c\u3066\u3044\u308b\u306e\u3067\u8868\u793a\u3092\u4e2d\u6b62\u3057\u307e\u3059\u3002");
			return;
		}

		final AdInfo banner = info[0];
		// LayoutParams  横幅、高さ、親のどの位置にいるかを指定
		final RelativeLayout layout = new RelativeLayout(activity);
		// The promise gets the layout before the image is decoded, so it holds the layout even
		// when decoding fails and nothing is attached.
		promise.resolve(layout);

		// BANNERを入れる用のImageViewを生成
		final ImageView adBanner = new ImageView(activity);

		// バナーファイルのデコード
		final Bitmap sourceBitmap = BitmapFactory.decodeFile(getFileFullPath(banner.URL));
		// decodeFile returns null when the cached file is missing or cannot be decoded; the banner
		// is then not shown.
		if(sourceBitmap == null){
			OmoteLog.w("omote_sdk", "\u753b\u50cf\u30d5\u30a1\u30a4\u30eb\u30c7\u30b3\u30fc\u30c9\u5931\u6557\uff1a" + banner.URL);
			return;
		}

		// 座標を決定して表示
		final Bitmap fixedBitmap;
		// Exact float comparison selects scaling, done with the filter off; sizes are truncated,
		// so density 1.5 turns a 333x50 bitmap into 499x75.
		if(density != 1.0f){
			int bannerWidth = (int) (sourceBitmap.getWidth() * density);
			int bannerHeight = (int) (sourceBitmap.getHeight() * density);
			fixedBitmap = Bitmap.createScaledBitmap(sourceBitmap, bannerWidth, bannerHeight, false);
		}else{
			fixedBitmap = sourceBitmap;
		}
		adBanner.setImageBitmap(fixedBitmap);

        // The first click sends the measurement for this banner's ID and sets the shared flag; a
        // Handler made on the click thread resets the flag 5000 ms later, and clicks in between
        // are ignored.
        adBanner.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	if ( !mClicked ) {
            		mClicked = true;
                	MeasurementAdApiRequest.sendMeasurementAd(activity, banner.ID);
                	// 5秒間クリック抑制を行う
                	Handler handler = new Handler();
                	handler.postDelayed(new Runnable(){
                		public void run(){
                			mClicked = false;
                		}
                	}, 5000);
            	}
            }
        });

        // inside_action settings
        if (position.equals(AD_BANNER_TOP_LEFT)) {
        	layout.setGravity(Gravity.LEFT | Gravity.TOP);
        } else if (position.equals(AD_BANNER_TOP)) {
        	layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        } else if (position.equals(AD_BANNER_TOP_RIGHT)) {
        	layout.setGravity(Gravity.RIGHT | Gravity.TOP);
        } else if (position.equals(AD_BANNER_LEFT)) {
        	layout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (position.equals(AD_BANNER_CENTER)) {
        	layout.setGravity(Gravity.CENTER);
        } else if (position.equals(AD_BANNER_RIGHT)) {
        	layout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else if (position.equals(AD_BANNER_BOTTOM_LEFT)) {
        	layout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        } else if (position.equals(AD_BANNER_BOTTOM_RIGHT)) {
        	layout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        } else {// AD_BANNER_BOTTOM
        	layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        }

        layout.addView(adBanner);
        Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				// The removal check and the attach run under the promise's monitor, so code that
				// marks removal while holding the same monitor cannot slip in between them.
				synchronized (promise) {
					if (!promise.isRemoveCalled()) {
						// Adds a full-screen overlay on top of the activity's content; the gravity
						// set above places the banner inside it.
						activity.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					}
				}
			}
		});
	}

	/**
	 * バナー
	 * 複数アイコンを配列
	 * @param info
	 * @param position
	 * @param density
	 */
	private static void showBannerIconArray(final Activity activity, final AdInfo[] info, final String position, final float density, final AdViewPromise promise) {
		// Same early exit as showBanner when remove has already been called.
		if (promise.isRemoveCalled()) {
			OmoteLog.w("omote_sdk", "\u3059\u3067\u306b remove() \u304c\u547c\u3070\u308c\u3066\u3044\u308b\u306e\u3067\u8868\u793a\u3092\u4e2d\u6b62\u3057\u307e\u3059\u3002");
			return;
		}

		// LayoutParams  横幅、高さ、親のどの位置にいるかを指定
		final RelativeLayout layout = new RelativeLayout(activity);
		// As in showBanner, the promise gets the layout before any image is decoded.
		promise.resolve(layout);

        // inside_action settings
        if (position.equals(AD_BANNER_TOP_LEFT)) {
        	layout.setGravity(Gravity.LEFT | Gravity.TOP);
        } else if (position.equals(AD_BANNER_TOP)) {
        	layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        } else if (position.equals(AD_BANNER_TOP_RIGHT)) {
        	layout.setGravity(Gravity.RIGHT | Gravity.TOP);
        } else if (position.equals(AD_BANNER_LEFT)) {
        	layout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (position.equals(AD_BANNER_CENTER)) {
        	layout.setGravity(Gravity.CENTER);
        } else if (position.equals(AD_BANNER_RIGHT)) {
        	layout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else if (position.equals(AD_BANNER_BOTTOM_LEFT)) {
        	layout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        } else if (position.equals(AD_BANNER_BOTTOM_RIGHT)) {
        	layout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        } else {// AD_BANNER_BOTTOM
        	layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        }

        // 子供バナーの配置用レイアウト
        LinearLayout ll = new LinearLayout(activity);
        ll.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.HORIZONTAL);

        // 画面サイズ取得
	    @SuppressWarnings("deprecation")
		WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    int disp_width = 0;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	    	Point dispSize = new Point();
	    	display.getSize(dispSize);
	    	disp_width = dispSize.x;
	    } else {
	    	disp_width = display.getWidth();
	    }

	    // bFirstLoop marks the first pass, loopWidth keeps the width of one full set, buff_width
	    // adds up every image plus its 5 px spacer, and bannerHeight is the tallest image of the
	    // first pass, used only for logging.
	    boolean bFirstLoop = true;
	    int loopWidth = 0;
	    int bannerHeight = 0;
	    int buff_width = 0;
	    final ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
		// Each pass adds the whole set again. If one set fits on screen, only that set is used;
		// otherwise passes repeat until the total reaches 2 × loopWidth + screen width. For
		// example, three 150 px images give 465 per set on a 400 px screen, the limit is 1330, and
		// passes stop at 1395 after three sets.
		do {
		    for (final AdInfo icon : info) {

			    // バナーファイルのデコード
		        final Bitmap sourceBitmap = BitmapFactory.decodeFile(getFileFullPath(icon.URL));
				if(sourceBitmap == null){
					OmoteLog.w("omote_sdk", "\u753b\u50cf\u30d5\u30a1\u30a4\u30eb\u30c7\u30b3\u30fc\u30c9\u5931\u6557\uff1a" + icon.URL);
					// Leaves only the for loop: the images before the failed one stay and the next
					// pass starts again from the first entry. If the first entry fails, loopWidth
					// is 0, which fits the screen, so the do loop ends with no images.
					break;
				}

				// 座標を決定して表示
		        final Bitmap fixedBitmap;
				if(density != 1.0f){
					int fixedWidth = (int) (sourceBitmap.getWidth() * density);
					int fixedHeight = (int) (sourceBitmap.getHeight() * density);
					fixedBitmap = Bitmap.createScaledBitmap(sourceBitmap, fixedWidth, fixedHeight, false);
				}else{
					fixedBitmap = sourceBitmap;
				}

				ImageView iv = new ImageView(activity);
				iv.setImageBitmap(fixedBitmap);
				iv.setOnClickListener(new OnClickListener() {
		            public void onClick(View view) {
		            	if ( !mClicked ) {
		            		mClicked = true;
		                	// Each copy reports the ID of its own AdInfo entry, so repeated copies
		                	// of one entry send the same ID.
		                	MeasurementAdApiRequest.sendMeasurementAd(activity, icon.ID);
		                	// 5秒間クリック抑制を行う
		                	Handler handler = new Handler();
		                	handler.postDelayed(new Runnable(){
		                		public void run(){
		                			mClicked = false;
		                		}
		                	}, 5000);
		            	}
		            }
		        });

				// 配列用でスペーサを考慮して5pxのピクセル幅を追加
		        imageViews.add(iv);
		        ll.addView(iv);
		        // The 5 px added here stands for the right margin applied in the attach runnable.
		        buff_width += fixedBitmap.getWidth() + 5;
		        if(bFirstLoop && bannerHeight < fixedBitmap.getHeight()){
		        	bannerHeight = fixedBitmap.getHeight();
		        }
			}

		    // 大きさ調整
		    if(bFirstLoop){
		    	loopWidth = buff_width;
		    	bFirstLoop = false;

		    	if(loopWidth <= disp_width){
		    		break;
		    	}
		    }

		}while(buff_width < (loopWidth*2) + disp_width);

		// The scroll bar is hidden, and the scroll view receives the width of one set before
		// auto-scrolling starts.
		final HorizontalScrollViewForIconArray scrollView = new HorizontalScrollViewForIconArray(activity);
        scrollView.addView(ll);
        scrollView.setHorizontalScrollBarEnabled(false);
		layout.addView(scrollView);
		scrollView.setLoopWidth(loopWidth);
		scrollView.setScrollbarFadingEnabled(false);

        // デバッグ
        OmoteLog.i("omote_sdk", "LinearLayout.width : " + buff_width);
        OmoteLog.i("omote_sdk", "bannerHeight : " + bannerHeight);

        // Attaches on the main thread under the promise's monitor, as in showBanner.
        Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				synchronized (promise) {
					if (!promise.isRemoveCalled()) {
						activity.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

						// 隙間スペースの追加
						for (ImageView iv : imageViews) {
							MarginLayoutParams lp = (MarginLayoutParams)iv.getLayoutParams();
							if (lp != null && iv != imageViews.get(imageViews.size() - 1)) {
								lp.rightMargin = 5;
							}
						}

						// Auto-scroll starts only when the layout has actually been attached.
						scrollView.startAutoScroll();
					}
				}
			}
		});
	}

	private static void showIcon(final Activity activity, final AdInfo[] info, final String position, final float density, final AdViewPromise promise){
		// Same early exit when remove has already been called.
		if (promise.isRemoveCalled()) {
			OmoteLog.w("omote_sdk", "\u3059\u3067\u306b remove() \u304c\u547c\u3070\u308c\u3066\u3044\u308b\u306e\u3067\u8868\u793a\u3092\u4e2d\u6b62\u3057\u307e\u3059\u3002");
			return;
		}

		final RelativeLayout layout = new RelativeLayout(activity);
		// The promise gets the layout before any icon is decoded.
		promise.resolve(layout);

		// inside_action settings
        if ( position.equals(AD_ICON_BOTTOM_LEFT) ){
        	layout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        } else if ( position.equals(AD_ICON_BOTTOM_RIGHT) ){
        	layout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        } else if ( position.equals(AD_ICON_TOP_LEFT) ){
        	layout.setGravity(Gravity.LEFT | Gravity.TOP);
        } else if ( position.equals(AD_ICON_TOP_RIGHT) ){
        	layout.setGravity(Gravity.RIGHT | Gravity.TOP);
        }

		// Vertical column that stacks the icons inside the positioned layout.
		LinearLayout ll = new LinearLayout(activity);
		ll.setLayoutParams(new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ));
		ll.setOrientation(LinearLayout.VERTICAL);
		layout.addView(ll);

		final ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
		// A single pass over all entries; a failed decode breaks out and drops the remaining
		// icons.
		for(final AdInfo icon : info){

			// バナーファイルのデコード
	        final Bitmap sourceBitmap = BitmapFactory.decodeFile(getFileFullPath(icon.URL));
			if(sourceBitmap == null){
				OmoteLog.w("omote_sdk", "\u753b\u50cf\u30d5\u30a1\u30a4\u30eb\u30c7\u30b3\u30fc\u30c9\u5931\u6557\uff1a" + icon.URL);
				break;
			}

			// 座標を決定して表示
	        final Bitmap fixedBitmap;
			if(density != 1.0f){
				int fixedWidth = (int) (sourceBitmap.getWidth() * density);
				int fixedHeight = (int) (sourceBitmap.getHeight() * density);
				fixedBitmap = Bitmap.createScaledBitmap(sourceBitmap, fixedWidth, fixedHeight, false);
			}else{
				fixedBitmap = sourceBitmap;
			}

			ImageView iv = new ImageView(activity);
			iv.setImageBitmap(fixedBitmap);
			// Same shared 5000 ms click suppression as the banners, reporting this icon's own ID.
			iv.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					if ( !mClicked ) {
						mClicked = true;
						MeasurementAdApiRequest.sendMeasurementAd(activity, icon.ID);
						// 5秒間クリック抑制を行う
						Handler handler = new Handler();
						handler.postDelayed(new Runnable(){
							public void run(){
								mClicked = false;
							}
						}, 5000);
					}
				}
			});

			imageViews.add(iv);
		    ll.addView(iv);
		}

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				synchronized (promise) {
					if (!promise.isRemoveCalled()) {
						activity.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

						// 隙間スペースの追加
						for (ImageView iv : imageViews) {
							MarginLayoutParams lp = (MarginLayoutParams)iv.getLayoutParams();
							if (lp != null && iv != imageViews.get(imageViews.size() - 1)) {
								lp.bottomMargin = 5;
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Unlike the other builders, this one does not check for removal at entry; the check happens
	 * only when the dialog is about to be created.
	 */
	private static void showPopup(final Activity activity, final AdInfo[] info, final float density, final AdViewPromise promise) {
		final AdInfo popup = info[0];

		// ポップ画像のデコード
		final Bitmap sourceBitmap = BitmapFactory.decodeFile(getFileFullPath(popup.URL));
		if(sourceBitmap == null){
			OmoteLog.w("omote_sdk", "\u753b\u50cf\u30d5\u30a1\u30a4\u30eb\u30c7\u30b3\u30fc\u30c9\u5931\u6557\uff1a" + popup.URL);
			return;
		}

		// 座標を決定して表示
		final Bitmap fixedBitmap;
		// Same density scaling as the banners; the scaled bitmap becomes the frame's background
		// drawable.
		if(density != 1.0f){
			int bannerWidth = (int) (sourceBitmap.getWidth() * density);
			int bannerHeight = (int) (sourceBitmap.getHeight() * density);
			fixedBitmap = Bitmap.createScaledBitmap(sourceBitmap, bannerWidth, bannerHeight, false);
		}else{
			fixedBitmap = sourceBitmap;
		}

		final FrameLayout layout = new FrameLayout(activity);
		BitmapDrawable bd = new BitmapDrawable(activity.getResources(), fixedBitmap);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			layout.setBackground(bd);
		} else {
			layout.setBackgroundDrawable(bd);
		}
		layout.setLayoutParams(new FrameLayout.LayoutParams(sourceBitmap.getWidth(), sourceBitmap.getHeight()));

		// create close button
		final ImageView closeButton = new ImageView(activity);
		// Finds the close image by name in the host app's package, so the app must bundle a
		// drawable with that name.
		int rid = activity.getResources().getIdentifier("app_omotenashi_close_button", "drawable" , activity.getPackageName());
		closeButton.setImageResource(rid);
		// A square close button of 100 × density pixels, for example 200 px at density 2.0, placed
		// in the top-right corner.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(100*density), (int)(100*density));
		layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		closeButton.setLayoutParams(layoutParams);
		layout.addView(closeButton);

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				synchronized (promise) {
					if (!promise.isRemoveCalled()) {
						// The dialog is built on the main thread, and the promise receives it only
						// if remove has not been called.
						final Dialog dialog = new Dialog(activity);
						promise.resolve(dialog);
						// requestFeature must be called before setContentView, or Android throws.
						dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(layout);
						// A tap anywhere on the popup sends the measurement for the popup ID and
						// dismisses it without the shared click suppression; a tap on the close
						// button is handled by the button and only dismisses.
						layout.setOnClickListener(new OnClickListener() {
							public void onClick(View view) {
								MeasurementAdApiRequest.sendMeasurementAd(activity, popup.ID);
								dialog.dismiss();
							}
						});
						closeButton.setOnClickListener(new OnClickListener() {
							public void onClick(View view) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				}
			}
		});
	}

	/**
	 * キャッシュ画像ファイルのフルパスを取得
	 */
	public static String getFileFullPath(String url){
		// Maps an ad URL to the path of its cached image file; the builders decode that path
		// directly and do not download anything themselves.
		String path = ImageFileCacheManager.getFileFullPath(sharedContext, url);
		OmoteLog.i("omote_sdk", "java path = " + path);
		return path;
	}
}
