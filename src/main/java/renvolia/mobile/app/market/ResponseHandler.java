package renvolia.mobile.app.market;

/**
 * Passes what MarketBillingService learns from the billing host to the registered PurchaseObserver,
 * on that observer's Handler. Outcomes that arrive while no observer is registered are dropped.
 */
public class ResponseHandler
{
	/**
	 * A single observer: register replaces the previous one, and register(null) stops all
	 * delivery.
	 */
	private static PurchaseObserver sObserver;

	public static synchronized void register(PurchaseObserver observer)
	{
		sObserver = observer;
	}

	/**
	 * Synchronized with register so reporting threads see the latest observer.
	 */
	private static synchronized PurchaseObserver observer()
	{
		return sObserver;
	}

	static void checkBillingSupportedResponse(final boolean supported)
	{
		// The observer is read once; if it is replaced before the Runnable runs, the old one still
		// receives this outcome.
		final PurchaseObserver o = observer();
		if (o != null)
		{
			o.post(new Runnable()
			{
				public void run()
				{
					o.onBillingSupported(supported);
				}
			});
		}
	}

	static void responseCodeReceived(final MarketBillingService.RequestPurchase request, final MarketConstants.ResponseCode responseCode)
	{
		final PurchaseObserver o = observer();
		if (o != null)
		{
			o.post(new Runnable()
			{
				public void run()
				{
					o.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	static void purchaseResponse(final MarketConstants.PurchaseState purchaseState, final String itemId, final String orderData,
								 final int purchaseTime, final long nonce, final String notificationId, final String productId,
								 final String packageName)
	{
		final PurchaseObserver o = observer();
		if (o != null)
		{
			o.post(new Runnable()
			{
				public void run()
				{
					o.onPurchaseStateChange(purchaseState, itemId, orderData, purchaseTime, nonce, notificationId, productId, packageName);
				}
			});
		}
	}
}
