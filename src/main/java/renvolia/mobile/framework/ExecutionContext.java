package renvolia.mobile.framework;

/**
 * The request a response belongs to: the caller's cookie and the subscriber to notify.
 */
public class ExecutionContext
{
	private Object _cookie;
	public INotify _Subscriber;

	/**
	 * Neither argument is checked; getCookie returns exactly what was passed.
	 */
	public ExecutionContext(Object cookie, INotify subscriber)
	{
		_cookie = cookie;
		_Subscriber = subscriber;
	}

	public Object getCookie()
	{
		return _cookie;
	}
}
