package renvolia.mobile.framework;

/**
 * The gateway to the backend and to local actions. Server methods are posted to
 * <base>/svc/<METHOD>; replies reach the caller's INotify on the UI thread.
 */
public class CommMgr
{
	/** A named server method; its return type comes from CommMgr's own table. */
	public static void execute(boolean interactive, Cookie cookie, String method, INotify notify, Object[] args) throws Exception
	{
		// TODO(impl)
	}

	/** A configured service with named parameters and the given return type. */
	public static void execute(boolean interactive, Cookie cookie, Object unused, String svcName, String[] paramNames,
			String returnType, INotify notify, boolean unused2, Object[] args) throws Exception
	{
		// TODO(impl)
	}

	/** Runs a local action (ActionRequestLocal) off the UI thread. */
	public static void executeCL(boolean interactive, Cookie cookie, Object unused, String method, String[] paramNames,
			String returnType, INotify notify, boolean unused2, Object[] args) throws Exception
	{
		// TODO(impl)
	}

	/** Runs a local action at once, on the calling thread, and notifies. */
	public static void executeInternalCL(boolean interactive, Cookie cookie, Object unused, String method, String[] paramNames,
			String returnType, INotify notify, boolean unused2, Object[] args) throws Exception
	{
		// TODO(impl)
	}

	/** Runs the filter the action's Params names. */
	public static void executeCF(boolean interactive, Cookie cookie, Object unused, String[] paramNames,
			INotify notify, boolean unused2, Object[] args) throws Exception
	{
		// TODO(impl)
	}

	public static Response executeSynchronous(boolean interactive, Cookie cookie, String method, Object[] args) throws Exception
	{
		return new Response(new ErrorObject(Error.ERROR_GENERAL, ""), null); // TODO(impl)
	}

	public static void executeForActivityPost(boolean interactive, Cookie cookie, String method, INotify notify,
			String fileName, String extension, byte[] image, String text) throws Exception
	{
		// TODO(impl)
	}
}
