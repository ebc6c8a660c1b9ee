package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.serialization.DAOAction;
import renvolia.mobile.framework.serialization.DAOInstanceData;

/**
 * Hands the reply to a composite's action back to the composite: registration and virtual
 * meeting replies, the end of a sync that an action started, or the action's result.
 */
public class ActionNotify implements INotify
{
	/** Method of the cookie VersionMgr answers with when a forward sync stood in for the action. */
	public static final String FWDSYNC_CUSTOMACTION = "FWDSYNC_CUSTOMACTION";

	private Composite _composite;
	private int _actionId;
	private IDevComposite _devComposite;

	public ActionNotify(Composite composite, int actionId, IDevComposite devComposite)
	{
		_composite = composite;
		_actionId = actionId;
		_devComposite = devComposite;
	}

	public void Notify(ExecutionContext ec, Response response)
	{
		// The cookie's method tells which reply this is; a cookie that is not a Cookie goes
		// straight to the handling below.
		Object ck = ec.getCookie();
		if (ck instanceof Cookie)
		{
			Cookie cookie = (Cookie)ck;
			String method = cookie.getMethod();
			if ("EZREADER_REGISTER_LOGIN".equals(method))
			{
				_composite.handleRegister(response, cookie);
				return;
			}
			if ("CU_GET_VIRTUAL_MEETING_URL".equals(method))
			{
				_composite.handleOpenVMUrl(response, cookie);
				return;
			}
			if (FWDSYNC_CUSTOMACTION.equals(method))
			{
				// The forward sync stood in for the request, so the action is finished by its id
				// alone, with no response.
				_composite.notifyActionInternal(_actionId);
				return;
			}
			if ("DATASYNC_CUSTOMACTION".equals(method))
			{
				if (response != null && response.getRetObject() instanceof DAOInstanceData[])
					_composite.processAbstractSync(response);
				// onSyncNotify is called whatever the sync returned, with the action held as the
				// cookie's second context.
				_composite.onSyncNotify((DAOAction)cookie.getContext2());
				return;
			}
		}
		// A failed request that brought no result is reported as its error message.
		if (response != null && response.getRetObject() == null)
		{
			// A null result with error code 0 shows nothing and is not passed on.
			if (response.getError() != null && response.getError().getErrorCode() != 0)
				Confirmation.showStatus(response.getError().getErrorMsg());
			return;
		}
		// A null response also reaches the composite here.
		_composite.OnActionNotify(_actionId, ec, response, _composite);
	}
}
