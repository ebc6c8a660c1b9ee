/*
 * Stand-in for com.android.vending.billing.IMarketBillingService, the interface of the Play Store's
 * in-app billing service (version 2), through which MarketBillingService sends its billing requests.
 * No registry serves it (apps copied its interface file into their own source), and the service behind
 * it is gone: billing version 2 has been shut down, and no Play Store runs on a host JVM, so binding to
 * it fails here. Written from its caller, MarketBillingService: one call, sendBillingRequest(Bundle),
 * and the request / reply names below. The host answering it is BillingHostStandIn.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

public interface IMarketBillingService {

    /** Request keys. */
    String BILLING_REQUEST = "BILLING_REQUEST";
    String PACKAGE_NAME = "PACKAGE_NAME";
    String ITEM_ID = "ITEM_ID";
    String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    String NONCE = "NONCE";

    /** Values of BILLING_REQUEST. */
    String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
    String REQUEST_PURCHASE = "REQUEST_PURCHASE";

    /** Reply keys: RESPONSE_CODE (int, 0 = OK) and, for an accepted purchase, REQUEST_ID (long). */
    String RESPONSE_CODE = "RESPONSE_CODE";
    String REQUEST_ID = "REQUEST_ID";

    Bundle sendBillingRequest(Bundle request) throws RemoteException;
}
