package renvolia.mobile.framework;

/**
 * Receives the outcome of an asynchronous request: the context it was started with and the
 * server's or local handler's response.
 */
public interface INotify
{
	/**
	 * ThreadMgr calls this on the UI thread, for failures as well as successes.
	 */
	void Notify(ExecutionContext ec, Response response);
}
