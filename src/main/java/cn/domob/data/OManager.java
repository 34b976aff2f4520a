package cn.domob.data;

import android.content.Context;

/**
 * Facade over the data manager; each request method passes the listener stored by its setter, so
 * set the listener before calling the request.
 */
public class OManager {
	AddWallListener mAddWallListener;
	AddVideoWallListener mAddVideoWallListener;
	CacheVideoAdListener mCacheVideoAdListener;
	CheckPointsListener mCheckPointsListener;
	ConsumeListener mConsumeListener;

	/**
	 * Built in the constructor and never replaced; every request delegates to it.
	 */
	n mODataManager;

	/**
	 * Static, so one endpoint is shared by every OManager instance in the process.
	 */
	private static String mAdUrl = null;

	/**
	 * userid may be null; the two-argument constructor passes null.
	 */
	public OManager(Context context, String publisherId, String userid) {
		mODataManager = new n(context, publisherId, userid);
	}

	public OManager(Context context, String publisherId) {
		this(context, publisherId, null);
	}

	/**
	 * offer wall method
	 */
	public void setAddWallListener(AddWallListener addWallListener) {
		mAddWallListener = addWallListener;
	}

	/**
	 * load the offer wall, reporting to the listener set by setAddWallListener
	 */
	public void loadOfferWall() {
		// Passes whatever listener is set at call time, which is null if setAddWallListener was
		// never called.
		mODataManager.b(mAddWallListener);
	}

	/**
	 * video wall method
	 */
	public void setAddVideoWallListener(AddVideoWallListener videoWallListener) {
		mAddVideoWallListener = videoWallListener;
	}

	/**
	 * show the video wall, reporting to the listener set by setAddVideoWallListener
	 */
	public void presentVideoWall() {
		mODataManager.a(mAddVideoWallListener);
	}

	/**
	 * cache ad method
	 */
	public void setCacheVideoListener(CacheVideoAdListener cacheVideoListener) {
		mCacheVideoAdListener = cacheVideoListener;
	}

	/**
	 * cache a video ad, reporting to the listener set by setCacheVideoListener
	 */
	public void cacheVideoAd() {
		// Same method name as the video wall call; the listener's static type selects which
		// overload runs.
		mODataManager.a(mCacheVideoAdListener);
	}

	/**
	 * check points method
	 */
	public void setCheckPointsListener(CheckPointsListener checkPointsListener) {
		mCheckPointsListener = checkPointsListener;
	}

	public void checkPoints() {
		// Result arrives through the listener as total consumed and total points.
		mODataManager.a(mCheckPointsListener);
	}

	/**
	 * consume points method
	 */
	public void setConsumeListener(ConsumeListener consumeListener) {
		mConsumeListener = consumeListener;
	}

	public void consumePoints(int consumePoint) {
		// The amount is sent as its decimal string, so -5 becomes "-5" and no range check is made
		// here.
		mODataManager.a(mConsumeListener, consumePoint + "");

	}

	/**
	 * set server url
	 */
	public static void setEndpoint(String url) {
		mAdUrl = url;
	}

	/**
	 * get server url
	 *
	 * @return the url set by setEndpoint, or null
	 */
	public static String getEndpoint() {
		return mAdUrl;
	}

	// ********** interface
	// ********************************************************************

	public interface AddVideoWallListener {
		void onAddWallSucess();

		void onAddWallClose();

		void onAddWallFailed(OErrorInfo errorInfo);
	}

	public interface AddWallListener {
		void onAddWallSucess();

		void onAddWallClose();

		void onAddWallFailed(OErrorInfo errorInfo);
	}

	public interface CacheVideoAdListener {
		public void onCacheVideoSucess();

		public void onCacheVideoFailed(OErrorInfo errorInfo);
	}

	public interface CheckPointsListener {
		public void onCheckPointsSucess(int totalConsume, int totalPoint);

		public void onCheckPointsFailed(OErrorInfo errorInfo);
	}

	public interface ConsumeListener {
		public void onConsumeSucess(int totalConsume, int totalPoint, ConsumeStatus consumeStatus);

		public void onConsumeFailed(OErrorInfo errorInfo);
	}

	// ****************** enum ******************************************************

	public enum ConsumeStatus {
		/**
		 * Result of a consume request; OUT_OF_POINT and ORDER_REPEAT arrive through
		 * onConsumeSucess, not onConsumeFailed.
		 */
		NONE, SUCCEED, OUT_OF_POINT, ORDER_REPEAT
	}
}
