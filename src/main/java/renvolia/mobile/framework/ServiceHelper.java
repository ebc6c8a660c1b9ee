package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOAction;
import renvolia.mobile.framework.serialization.DAOCompositeAction;

/**
 * Maps a configured action to the server service it calls: its name, the name of its one
 * parameter (by the action's Context) and the type its reply is read as.
 */
public class ServiceHelper
{
	public static String getServiceName(DAOAction action)
	{
		return action.MethodName;
	}

	public static String[] getServiceParamList(DAOCompositeAction cAction)
	{
		// Context 3 sends one id, 5 a list of ids; any other value sends the instance data.
		switch (cAction.Context)
		{
		case 3:
			return new String[] { "instanceId" };
		case 5:
			return new String[] { "instanceIds" };
		default:
			return new String[] { "instanceData" };
		}
	}

	public static String getServiceReturnType(DAOCompositeAction cAction)
	{
		// Every action's reply is read as DAOOpResult, whatever the action.
		return "DAOOpResult";
	}
}
