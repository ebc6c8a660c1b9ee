package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOAdData;
import renvolia.mobile.framework.serialization.DAOAdResponse;

/**
 * The event's banner ads, fetched from the server (EZREADER_GET_ADS) off the UI thread.
 */
public class AdMgr
{
	private int _eventId;
	/**
	 * Written by the worker thread and read on the UI thread. Readers copy it once, so the null
	 * check and the use see the same response.
	 */
	private volatile DAOAdResponse _ads;

	public AdMgr(int eventId)
	{
		_eventId = eventId;
	}

	public void Init(final int eventId)
	{
		final Cookie cookie = new Cookie("EZREADER_GET_ADS", eventId);
		ThreadMgr.Execute(false, cookie, null, new IRunnable() {
			public Response Run() {
				try {
					Response r = CommMgr.executeSynchronous(false, cookie, "EZREADER_GET_ADS", new Object[] { Integer.valueOf(eventId) });
					// Only a response with error code 0 replaces the ads; a failed fetch keeps
					// whatever was there before.
					if (r.getError().getErrorCode() == 0)
						_ads = (DAOAdResponse)r.getRetObject();
					return r;
				} catch (Exception e) {
					RenvoliaException.InnerException(e);
					return new Response(new ErrorObject(Error.ERROR_GENERAL, String.valueOf(e.getMessage())), null);
				}
			}
		});
	}

	/** The number of ads, or -1 when they are not known. */
	public int hasAds()
	{
		DAOAdResponse ads = _ads;
		if (ads == null)
			return -1;
		return ads.Ads == null ? 0 : ads.Ads.length;
	}

	/** The ads; none before Init has fetched them. */
	public DAOAdData[] getAds()
	{
		DAOAdResponse ads = _ads;
		return ads == null || ads.Ads == null ? new DAOAdData[0] : ads.Ads;
	}
}
