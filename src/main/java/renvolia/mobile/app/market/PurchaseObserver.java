package renvolia.mobile.app.market;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the billing outcomes. ResponseHandler hands each one to the registered observer on the
 * observer's Handler (or on the reporting thread when the Handler is null).
 */
public abstract class PurchaseObserver
{
	/**
	 * Available to subclasses for their UI work.
	 */
	protected final Activity mActivity;
	/**
	 * With a null Handler, callbacks run on the reporting thread, which may not be the main
	 * thread.
	 */
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler)
	{
		mActivity = activity;
		mHandler = handler;
	}

	/** Whether the billing host supports in-app billing on this device. */
	public abstract void onBillingSupported(boolean supported);

	/**
	 * A purchase state change for one order. itemId and productId are the product, orderData is the
	 * order as the host reported it (JSON), purchaseTime is in seconds, nonce is the nonce the purchase
	 * request was sent with, notificationId and packageName are as the host reported them.
	 */
	public abstract void onPurchaseStateChange(MarketConstants.PurchaseState purchaseState, String itemId, String orderData,
											   int purchaseTime, long nonce, String notificationId, String productId,
											   String packageName);

	/** The host's answer to a purchase request that it had accepted. */
	public abstract void onRequestPurchaseResponse(MarketBillingService.RequestPurchase request, MarketConstants.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(MarketBillingService.RestoreTransactions request, MarketConstants.ResponseCode responseCode);

	/**
	 * Package-private: ResponseHandler dispatches every outcome through here.
	 */
	void post(Runnable r)
	{
		if (mHandler != null)
		{
			mHandler.post(r);
		}
		else
		{
			// Runs synchronously, before the reporting call returns.
			r.run();
		}
	}
}
