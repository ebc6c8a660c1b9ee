/*
 * Stand-in for the billing host: the Play Store's in-app billing service (version 2), which answered
 * IMarketBillingService requests and later reported each request's outcome and the purchase states.
 * That service has been shut down and no Play Store runs on a host JVM, so MarketBillingService talks to
 * this in-process host instead. It answers as for an unpaid device: billing is not supported, every
 * request gets RESULT_BILLING_UNAVAILABLE, and no purchase ever completes. Only a test's own calls (the
 * static ...ForTest methods) change that. There are no keys and no signatures.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class BillingHostStandIn implements IMarketBillingService {

    /** Response codes (the values of RESPONSE_CODE). */
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_DEVELOPER_ERROR = 5;

    /** The purchase state a test sets. */
    public static final int PURCHASED = 0;

    /** Receives the host's later reports (the real host sent them as broadcasts to the app). */
    public interface Listener {
        /** The outcome of the purchase request that REQUEST_ID named. */
        void onResponseCode(long requestId, int responseCode);

        /**
         * A purchase state change, as JSON: {"nonce": n, "orders": [{"notificationId", "orderId",
         * "packageName", "productId", "purchaseTime" (ms), "purchaseState", "developerPayload"}]}.
         */
        void onPurchaseStateChanged(String purchaseData);
    }

    private static final class Purchase {
        final long requestId;
        final String productId;
        final String developerPayload;
        final String packageName;
        final long nonce;
        boolean answered;

        Purchase(long requestId, Bundle request) {
            this.requestId = requestId;
            this.productId = request.getString(ITEM_ID);
            this.developerPayload = request.getString(DEVELOPER_PAYLOAD);
            this.packageName = request.getString(PACKAGE_NAME);
            this.nonce = request.getLong(NONCE);
        }
    }

    private static final BillingHostStandIn INSTANCE = new BillingHostStandIn();

    private static boolean billingSupported;
    private static long lastRequestId;
    private static final List<Purchase> purchases = new ArrayList<Purchase>();
    private static Listener listener;

    private BillingHostStandIn() {
    }

    public static BillingHostStandIn get() {
        return INSTANCE;
    }

    public static synchronized void setListener(Listener l) {
        listener = l;
    }

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        Bundle reply = new Bundle();
        synchronized (BillingHostStandIn.class) {
            String method = request.getString(BILLING_REQUEST);
            int code;
            if (!CHECK_BILLING_SUPPORTED.equals(method) && !REQUEST_PURCHASE.equals(method)) {
                code = RESULT_DEVELOPER_ERROR;
            } else if (!billingSupported) {
                code = RESULT_BILLING_UNAVAILABLE;
            } else {
                code = RESULT_OK;
                if (REQUEST_PURCHASE.equals(method)) {
                    // Accepted; the outcome comes only when a test decides it.
                    Purchase p = new Purchase(++lastRequestId, request);
                    purchases.add(p);
                    reply.putLong(REQUEST_ID, p.requestId);
                }
            }
            reply.putInt(RESPONSE_CODE, code);
        }
        return reply;
    }

    // ---- test hooks ----

    /** Makes the host report billing as supported (and accept purchase requests) or not. */
    public static synchronized void setBillingSupportedForTest(boolean supported) {
        billingSupported = supported;
    }

    /**
     * Reports a purchase state (e.g. PURCHASED) for the latest purchase request of
     * the product, answering the request with RESULT_OK first if it was still unanswered. Returns false
     * when the product was never requested.
     */
    public static boolean setPurchaseStateForTest(String productId, int purchaseState) {
        Listener l;
        Purchase p;
        boolean answer;
        String data;
        synchronized (BillingHostStandIn.class) {
            p = latest(productId);
            if (p == null)
                return false;
            answer = !p.answered;
            p.answered = true;
            l = listener;
            try {
                JSONObject order = new JSONObject();
                order.put("notificationId", "notify-" + p.requestId);
                order.put("orderId", "order-" + p.requestId);
                order.put("packageName", p.packageName);
                order.put("productId", p.productId);
                order.put("purchaseTime", System.currentTimeMillis());
                order.put("purchaseState", purchaseState);
                order.put("developerPayload", p.developerPayload);
                JSONObject json = new JSONObject();
                json.put("nonce", p.nonce);
                json.put("orders", new JSONArray().put(order));
                data = json.toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        if (l != null) {
            if (answer)
                l.onResponseCode(p.requestId, RESULT_OK);
            l.onPurchaseStateChanged(data);
        }
        return true;
    }

    /** Back to the unpaid state: billing unsupported, no requests. */
    public static synchronized void resetForTest() {
        billingSupported = false;
        purchases.clear();
    }

    private static Purchase latest(String productId) {
        for (int i = purchases.size() - 1; i >= 0; i--) {
            Purchase p = purchases.get(i);
            if (productId == null ? p.productId == null : productId.equals(p.productId))
                return p;
        }
        return null;
    }
}
