package renvolia.mobile.app.market;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.BillingHostStandIn;
import com.android.vending.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renvolia.mobile.framework.Trace;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * Sends in-app billing requests to the billing host and hands the answers to ResponseHandler. The
 * Play Store's billing service (version 2) cannot be bound any more, so the host is the in-process
 * BillingHostStandIn, reached through the IMarketBillingService interface. Created with new; it is
 * not started or bound as an Android service.
 */
public class MarketBillingService extends Service implements BillingHostStandIn.Listener
{
	private static final String TAG = "MarketBillingService";
	/**
	 * Nonces come from SecureRandom, so they are hard to predict.
	 */
	private static final SecureRandom sRandom = new SecureRandom();

	/** A purchase request the host accepted. */
	public static class RequestPurchase
	{
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload)
		{
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	/** A request to report the purchases already made with this account. */
	public static class RestoreTransactions
	{
	}

	private final IMarketBillingService mHost = BillingHostStandIn.get();
	private Context mContext;
	/**
	 * Keyed by the REQUEST_ID the host returned; onResponseCode looks requests up here.
	 */
	private final Hashtable<Long, RequestPurchase> mSentRequests = new Hashtable<Long, RequestPurchase>();
	/** Nonces of the purchase requests this service sent; a purchase report must carry one of them. */
	private final Set<Long> mNonces = Collections.synchronizedSet(new HashSet<Long>());

	public MarketBillingService()
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/** Sets the context and asks the host, on the main thread once the caller is done, whether billing is supported. */
	public void setContext(Context context)
	{
		mContext = context;
		BillingHostStandIn.setListener(this);
		// Posting defers the check until the current main-thread task ends, so the caller can
		// register its observer with ResponseHandler first; otherwise the answer would be dropped.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				checkBillingSupported();
			}
		});
	}

	public boolean checkBillingSupported()
	{
		// A failed send or a reply without a code becomes RESULT_ERROR and counts as unsupported.
		Bundle reply = send(newRequest(IMarketBillingService.CHECK_BILLING_SUPPORTED));
		boolean supported = responseCode(reply) == MarketConstants.ResponseCode.RESULT_OK;
		ResponseHandler.checkBillingSupportedResponse(supported);
		return supported;
	}

	/**
	 * Sends a purchase request. Returns true when the host accepted it; its outcome arrives later
	 * through the observer. False when the host refused it (e.g. billing unavailable).
	 */
	public boolean requestPurchase(String productId, String developerPayload)
	{
		long nonce = sRandom.nextLong();
		// The nonce is recorded before sending, so it is known even if the host reports during the
		// call.
		mNonces.add(nonce);
		Bundle request = newRequest(IMarketBillingService.REQUEST_PURCHASE);
		request.putString(IMarketBillingService.ITEM_ID, productId);
		request.putString(IMarketBillingService.DEVELOPER_PAYLOAD, developerPayload);
		request.putLong(IMarketBillingService.NONCE, nonce);
		Bundle reply = send(request);
		MarketConstants.ResponseCode code = responseCode(reply);
		// responseCode gives RESULT_OK only for a non-null reply, so reply is never null in the
		// second test.
		if (code != MarketConstants.ResponseCode.RESULT_OK || !reply.containsKey(IMarketBillingService.REQUEST_ID))
		{
			// A refused request's nonce is withdrawn, so no purchase report can match it.
			mNonces.remove(nonce);
			Trace.WriteInfo(TAG, "requestPurchase " + productId + ": " + code);
			return false;
		}
		mSentRequests.put(reply.getLong(IMarketBillingService.REQUEST_ID), new RequestPurchase(productId, developerPayload));
		return true;
	}

	/** The host's answer to an accepted purchase request. */
	public void onResponseCode(long requestId, int responseCode)
	{
		RequestPurchase request = mSentRequests.get(requestId);
		if (request == null)
		{
			Trace.WriteInfo(TAG, "response for an unknown request " + requestId);
			return;
		}
		// Unknown int codes arrive as RESULT_ERROR.
		ResponseHandler.responseCodeReceived(request, MarketConstants.ResponseCode.valueOf(responseCode));
	}

	/** A purchase state change; it counts only when it carries the nonce of a request sent from here. */
	public void onPurchaseStateChanged(String purchaseData)
	{
		try
		{
			JSONObject data = new JSONObject(purchaseData);
			// A missing nonce throws here, and the whole report is ignored.
			long nonce = data.getLong("nonce");
			// A nonce stays in the set after a match, so later reports for the same request are
			// also accepted.
			if (!mNonces.contains(nonce))
			{
				Trace.WriteInfo(TAG, "purchase state with an unknown nonce ignored");
				return;
			}
			// A missing field throws and ends the loop; orders handled before it have already been
			// passed on.
			JSONArray orders = data.getJSONArray("orders");
			for (int i = 0; i < orders.length(); i++)
			{
				JSONObject order = orders.getJSONObject(i);
				String productId = order.getString("productId");
				// purchaseTime goes from milliseconds to seconds, e.g. 1234567 becomes 1234;
				// productId serves as both itemId and productId.
				ResponseHandler.purchaseResponse(MarketConstants.PurchaseState.valueOf(order.getInt("purchaseState")),
						productId, order.toString(), (int) (order.getLong("purchaseTime") / 1000), nonce,
						order.optString("notificationId", null), productId, order.optString("packageName", null));
			}
		}
		catch (JSONException e)
		{
			Trace.WriteInfo(TAG, "bad purchase data: " + e.getMessage());
		}
	}

	private Bundle newRequest(String method)
	{
		Bundle request = new Bundle();
		request.putString(IMarketBillingService.BILLING_REQUEST, method);
		// Without a context the package name is null.
		request.putString(IMarketBillingService.PACKAGE_NAME, mContext != null ? mContext.getPackageName() : null);
		return request;
	}

	private Bundle send(Bundle request)
	{
		try
		{
			return mHost.sendBillingRequest(request);
		}
		catch (RemoteException e)
		{
			Trace.WriteInfo(TAG, "billing request failed: " + e.getMessage());
			// A failed call becomes a null reply, which responseCode treats as RESULT_ERROR.
			return null;
		}
	}

	private static MarketConstants.ResponseCode responseCode(Bundle reply)
	{
		if (reply == null || !reply.containsKey(IMarketBillingService.RESPONSE_CODE))
		{
			return MarketConstants.ResponseCode.RESULT_ERROR;
		}
		return MarketConstants.ResponseCode.valueOf(reply.getInt(IMarketBillingService.RESPONSE_CODE));
	}
}
