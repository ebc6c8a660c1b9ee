package renvolia.mobile.framework.ui;

import java.util.Vector;

/**
 * In-layout publish/subscribe: routes a cell's message to the cells or layouts the layout's
 * PubSub entries name.
 */
public class PubSubManager
{
	public static void Notify(Layout layout, int message, int srcOrdinal, Vector contexts, String cellType,
			String methodName, String requestHandle)
	{
		// TODO(impl)
	}

	public static LayoutContext createLayoutContext(int type, int contextPropId, Object value, int transformPropId,
			String contextData, int ordinal)
	{
		LayoutContext lc = new LayoutContext();
		lc._type = type;
		lc._contextPropId = contextPropId;
		lc._value = value;
		lc._tranformPropId = transformPropId;
		lc._contextData = contextData;
		lc._ordinal = ordinal;
		return lc;
	}
}
