package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;

/**
 * In-app purchases: the device's billing and the subscription check the server answers
 * (filter 12001332), run periodically once initialised by the device's subclass.
 */
public abstract class PurchaseManager
{
	/** Starts the purchase manager; the device's subclass starts its billing and subscription check after this. */
	public void init()
	{
	}

	/**
	 * Implemented by the device's subclass; the outcome is reported through delegate.
	 */
	public abstract void purchaseProdcut(Object request, INotify delegate, DAOInstanceData productInfo);
}
