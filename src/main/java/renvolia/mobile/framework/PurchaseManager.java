package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;

/**
 * In-app purchases: the device's billing and the subscription check the server answers
 * (filter 12001332), run periodically once initialised.
 */
public abstract class PurchaseManager
{
	public void init()
	{
		// TODO(impl)
	}

	public abstract void purchaseProdcut(Object request, INotify delegate, DAOInstanceData productInfo);
}
