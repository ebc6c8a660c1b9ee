package renvolia.mobile.framework;

/**
 * Result of a request: an error (code 0 = success) and the returned object.
 */
public class Response
{
	private ErrorObject _error;
	public Object _Ret;

	public Response(ErrorObject error, Object ret)
	{
		_error = error;
		_Ret = ret;
	}

	public ErrorObject getError()
	{
		return _error;
	}

	public Object getRetObject()
	{
		return _Ret;
	}

	/**
	 * Replaces the returned object and keeps the error as it is.
	 */
	public void setRetObject(Object ret)
	{
		_Ret = ret;
	}
}
