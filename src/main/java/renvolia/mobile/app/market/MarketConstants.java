package renvolia.mobile.app.market;

/**
 * Values of the in-app billing protocol, as enums. The billing host sends them as ints; valueOf(int)
 * maps an int to its enum by position, so the order below is the protocol's numbering.
 */
public class MarketConstants
{
	public enum ResponseCode
	{
		/**
		 * Positions 0 to 6, e.g. 3 is RESULT_BILLING_UNAVAILABLE and 7 or -1 give RESULT_ERROR.
		 */
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/** An unknown code counts as RESULT_ERROR. */
		public static ResponseCode valueOf(int index)
		{
			ResponseCode[] values = values();
			if (index < 0 || index >= values.length)
			{
				return RESULT_ERROR;
			}
			return values[index];
		}
	}

	public enum PurchaseState
	{
		/**
		 * 0 is PURCHASED, 1 CANCELED, 2 REFUNDED.
		 */
		PURCHASED,
		CANCELED,
		REFUNDED;

		/** An unknown state counts as CANCELED, so it never passes for a purchase. */
		public static PurchaseState valueOf(int index)
		{
			PurchaseState[] values = values();
			if (index < 0 || index >= values.length)
			{
				return CANCELED;
			}
			return values[index];
		}
	}
}
