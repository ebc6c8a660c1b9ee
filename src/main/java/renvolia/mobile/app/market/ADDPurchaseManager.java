/*
 * Handles in-app purchases through the market billing service and polls the server for this
 * device's subscription status. A purchase request records one pending payment under a lock. The
 * billing observer later verifies a completed purchase with the server and reports to the waiting
 * delegate through informDelegate, which clears the pending state. Separately, a timer runs a
 * one-shot subscription check, and each check schedules the next one from the UI thread using the
 * interval the server returned. init must run first, because it creates the handler, observer,
 * billing service and first timer.
 */
package renvolia.mobile.app.market;

import android.app.Activity;
import android.os.Handler;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.PurchaseManager;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class ADDPurchaseManager extends PurchaseManager
{
	private static final String TAG = "ADDPurchaseManager";
	Handler handler;
	/**
	 * subscriptionStatus stays -1 until the first successful poll, and subscriptionCheckInterval
	 * is in seconds.
	 */
	int subscriptionStatus;
	int subscriptionCheckInterval;
	Timer timer;

	
	
	
	public void init()
	{
		super.init();
		// Handler() binds to the calling thread's Looper, so init needs a thread that has one.
		this.handler = new Handler();
		po = new RenvoliaPurchaseObserver(handler);
        mbs = new MarketBillingService();
        mbs.setContext(ADDApp.getTheApp());

        // Registered so that billing callbacks reach the observer below.
        ResponseHandler.register(po);
		subscriptionStatus = -1;
		subscriptionCheckInterval = 5;
		
		// The first poll runs 5 seconds after init.
		scheduleTimer();
	}
	
	


	
	
	
	private class RenvoliaPurchaseObserver extends PurchaseObserver
	{

		public RenvoliaPurchaseObserver(Handler handler)
		{
			super(((ADDApp)Application.getTheApp()).getActivity(), handler);
		}

		@Override
		public void onBillingSupported(boolean supported)
		{
			Trace.WriteInfo(TAG, "supported: " + supported);

		}

		
		
		@Override
		public void onPurchaseStateChange(MarketConstants.PurchaseState purchaseState, String itemId, String orderData,
										  int purchaseTime,
										  long nonce, String notificationId,
										  String productid,
										  String packageName)
		{
			Trace.WriteInfo(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
			// Only PURCHASED triggers verification, and other states are just logged. The verify
			// call is synchronous, so it blocks this callback until the server answers.
			if (purchaseState==MarketConstants.PurchaseState.PURCHASED) {
				boolean verified = recordTransaction(itemId, orderData, purchaseTime, nonce, notificationId, productid,packageName);
				informDelegate(verified);
			}

		}

		
		@Override
		public void onRequestPurchaseResponse(MarketBillingService.RequestPurchase request, MarketConstants.ResponseCode responseCode)
		{
			Trace.WriteInfo(TAG, request.mProductId + ": " + responseCode);
			if (responseCode == MarketConstants.ResponseCode.RESULT_OK)
			{
				Trace.WriteInfo(TAG, "purchase was successfully sent to server");
			}
			else if (responseCode == MarketConstants.ResponseCode.RESULT_USER_CANCELED)
			{
				Trace.WriteInfo(TAG, "user canceled purchase");
			}
			else
			{
				Trace.WriteInfo(TAG, "purchase failed");
			}
			
			// A non-OK response ends the pending payment as failed. On OK, nothing more happens
			// until the purchase-state callback arrives.
			if (MarketConstants.ResponseCode.RESULT_OK!=responseCode)
			{
				informDelegate(false);
			}
		}

		
		
		@Override
		public void onRestoreTransactionsResponse(MarketBillingService.RestoreTransactions request, MarketConstants.ResponseCode responseCode)
		{
			if (responseCode == MarketConstants.ResponseCode.RESULT_OK)
			{
				Trace.WriteInfo(TAG, "completed RestoreTransactions request");
			}
			else
			{
				Trace.WriteInfo(TAG, "RestoreTransactions error: " + responseCode);
			}
		}
		
	}
	
	
	

    private MarketBillingService mbs;
    
    private RenvoliaPurchaseObserver po;
    /**
     * paymentInProgress and the active* fields describe the single payment awaiting a result. Both
     * purchaseProdcut and informDelegate change them only while holding lock.
     */
    private boolean paymentInProgress; 
    private Object activePaymentRequest;
    private INotify activePaymentDelegate; 
    private String activePaymentProductId;
    private int activePaymentProviderId;
    
    private Object lock = new Object();
    
        
	/**
	 * Reads the product id (property 1005405) and the provider id (property 1002301) from
	 * productInfo, and the last match wins if an id repeats. Returns without notifying the
	 * delegate when productInfo is null, the provider id is not positive, or a payment is already
	 * pending.
	 */
	public void purchaseProdcut(Object request, INotify delegate, DAOInstanceData productInfo)
	{
		if (productInfo == null)
		{
			return;
		}

		

		String productId = null;
        int providerId = -1; 
        for (DAOPropertyData dp : (Vector<DAOPropertyData>) productInfo.DataList)
		{
			if (1005405 == dp.Id )
			{
				productId = dp.Value;
			}
			else if (1002301 == dp.Id)
			{
				// A non-numeric value throws NumberFormatException to the caller.
				providerId = Integer.parseInt(dp.Value);
			}
		}
		if (providerId <= 0)
		{
			return;
		}
		
		synchronized(this.lock) {
			if (this.paymentInProgress) return;
		    Date dt = new Date();
			// The payload has the form provider;product;milliseconds, for example "7;abc;1000".
			String payload = Integer.toString(providerId) + ";" + productId + ";" + Long.toString(dt.getTime());

			String errorMessage = null;
			String status = null;
			// If the billing service refuses, the delegate is told at once with error code -1 and
			// no pending state is recorded.
			if (this.mbs.requestPurchase(productId, payload)) {
			} else {
				errorMessage = "Your device is not authorized to make purchases.";
				status = String.valueOf(-1);
			}

			if (status != null) {
				ErrorObject error = new ErrorObject(Integer.parseInt(status), errorMessage);
				Response resp = new Response(error, null);
				delegate.Notify(new ExecutionContext(request, delegate), resp);
			} else {
				// State is stored only after the request was accepted, so that informDelegate
				// finds it when the result arrives.
				this.paymentInProgress = true;
				this.activePaymentProviderId = providerId;
				this.activePaymentProductId = productId;
				this.activePaymentRequest = request;
				this.activePaymentDelegate = delegate;
				Application.getTheApp().showProgress("");
			}
		}
		
	}
		
	

	public int getSubscriptionStatus()
	{
		return subscriptionStatus;
	}
	
	
	
	/**
	 * Verifies a purchase with the server synchronously and returns true only when the call
	 * returns the integer 0. Any exception, including a null or non-integer result, gives false.
	 */
	private boolean recordTransaction(String productId, String pkgName, int purchaseState, long orderTime, String notificationId, String orderId, String eventId) 
	{
		boolean rv = false;
		
		Cookie cookie = new Cookie("CU_VERIFY_PURCHASE_ANDROID", -1);
		
		try
		{
			// Falls back to the master event when no current event is set.
			int eid = Application.getCurrentEventId();
			if (eid <= 0)
			{
				eid = Application.getMasterEventId();
			}

			int uid = Application.getUserId(eid);

			String androidId = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();

			int providerId = this.activePaymentProviderId;
			// A non-positive provider id, as left when no payment is pending, is sent as 0.
			if (providerId <= 0)
			{
				providerId = 0;
			}

			Response ret = CommMgr.executeSynchronous(false, cookie, "CU_VERIFY_PURCHASE_ANDROID", new Object[] { uid, androidId, providerId, pkgName, productId, eventId, orderId, orderTime, notificationId, 0 });
			if (((Integer)ret.getRetObject()).intValue() == 0)
			{
				rv = true;
			}
		}
		catch (Exception h) 
		{
			Trace.WriteInfo("PurchaseManager", "Verify failed");
		}
			
		return rv;
	}
	
	/**
	 * On success, the delegate is notified with a result whose ID and Error are both 0. On
	 * failure, no notification is sent, but progress is still hidden. Either way the pending state
	 * is cleared so that another purchase can start, and a result arriving with nothing pending is
	 * only logged.
	 */
	private void informDelegate(boolean rv)
	{
		synchronized(this.lock)
		{
			if (this.paymentInProgress)
			{
				if (rv)
				{
					if (this.activePaymentDelegate != null)
					{
						ExecutionContext ec = new ExecutionContext(this.activePaymentRequest, this.activePaymentDelegate);
						DAOOpResult d = new DAOOpResult();
						d.ID = 0; // Success
						d.setMessage("Thank you for your purchase. You may now select 'View the Dogs' to view your pet.",Application.getMasterEventId());
						d.Error = 0; // Success
						Response resp = new Response(new ErrorObject(0, "Thank you for your purchase. You may now select 'View the Dogs' to view your pet."), d);
						this.activePaymentDelegate.Notify(ec, resp);
					}
				}

				if (this.activePaymentDelegate != null)
				{
					Application.getTheApp().hideProgress();
				}
			
				this.activePaymentDelegate = null;
				this.activePaymentProductId = null;
				this.activePaymentProviderId = 0;
				this.activePaymentRequest = null;
				this.paymentInProgress = false;
			}
			else
			{
				Trace.WriteInfo("ADDPurchaseManager", "Unhandled case in informDelegate method");
			}

			// Sets subscriptionStatus to 1 on success even when no payment was pending.
			if (rv)
			{
				this.subscriptionStatus = 1;
			}
		}
		
	}
	
	
	/**
	 * Creates the Timer once and reuses it. Each call schedules a single run, so polling continues
	 * only because checkSubscriptionStatus calls this again.
	 */
	private void scheduleTimer()
	{
		if (this.timer==null)
		{
			this.timer = new Timer();
		}
		
	    TimerTask task = new TimerTask()
	      {
	        public void run()
	        {
	          checkSubscriptionStatus();
	        }
	      };
	      // The interval is in seconds: a server value of 10 minutes becomes 600 s, which is
	      // scheduled as 600000 ms.
	      this.timer.schedule(task, subscriptionCheckInterval * 1000);
	}
	
	
	/**
	 * Runs on the Timer's thread and queries filter 12001332 with the device id as condition 1. It
	 * expects exactly one record whose first property is the status and whose second is the
	 * interval in minutes. Any other result leaves both fields unchanged.
	 */
	private void checkSubscriptionStatus()
	{
		try
		{	
			DAOFilterRunInfo p = new DAOFilterRunInfo();
			p.FilterId = 12001332;
			
			DAOFilterConditionValue c = new DAOFilterConditionValue();
			c.Ordinal = 1;
			c.Value = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
			
			Vector<DAOFilterConditionValue> conds = new Vector<DAOFilterConditionValue>(1);
			conds.addElement(c);
			p.ConditionValues = conds;
			
			Cookie cookie = new Cookie("EZREADER_RUN_FILTER", -1);
			Response r = CommMgr.executeSynchronous(false, cookie, "EZREADER_RUN_FILTER", new Object[] { p });
			if (r.getError().getErrorCode() == 0)
			{
				DAOInstanceData id = (DAOInstanceData)r.getRetObject();
				if ((id != null) && (id.RecordList != null) && (1 == id.RecordList.size())) {
					DAOInstanceData d = (DAOInstanceData)id.RecordList.elementAt(0);
					DAOPropertyData p_state = (DAOPropertyData)d.DataList.elementAt(0);
					DAOPropertyData p_interval = (DAOPropertyData)d.DataList.elementAt(1);
					int status = Integer.parseInt(p_state.Value);
					// The first poll only records the status. A later change sends the UI home and
					// refreshes the current event, or the master event if none is set.
					if ((-1 != this.subscriptionStatus) && (status != this.subscriptionStatus))
					{
						final Activity activity = ((ADDApp)Application.getTheApp()).getActivity();
						if (activity != null)
						{
							Runnable doGoHomeAndRefresh = new Runnable()
							{
								public void run()
								{
									int eventId = Application.getCurrentEventId();
									if (eventId <= 0)
									{
										eventId = Application.getMasterEventId();
									}
									Application.getTheLM().goHomeAndRefresh(eventId);
								}
							};
							activity.runOnUiThread(doGoHomeAndRefresh);
						}
						
					}
					this.subscriptionStatus = status;
					this.subscriptionCheckInterval = (Integer.parseInt(p_interval.Value) * 60);
				}
			}
			
		}
		catch (Exception e)
		{
			Trace.WriteInfo("ADDPurchaseManager", e.getMessage());
		}
		finally
		{
			// Rescheduling sits in finally so that errors do not stop polling. If there is no
			// activity, no further check is scheduled.
			final Activity activity = ((ADDApp)Application.getTheApp()).getActivity();
			if (activity != null)
			{
				Runnable doScheduleTimer = new Runnable()
				{
					public void run()
					{
						scheduleTimer();
					}
				};
				activity.runOnUiThread(doScheduleTimer);
			}
		}
	}
}
