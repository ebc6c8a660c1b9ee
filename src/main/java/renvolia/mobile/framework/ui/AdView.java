package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.serialization.DAOADTComposite;

/**
 * The banner composite (type 18): shows the event's ads in turn.
 */
public class AdView extends Composite
{
	public AdView()
	{
	}

	public AdView(Layout layout, LayoutCell layoutCell, DAOADTComposite daoADTComposite)
	{
		super(layout, layoutCell, daoADTComposite);
	}

	public Composite Clone(Layout layout, LayoutCell layoutCell)
	{
		return null; // TODO(impl)
	}

	public void Load(Cookie cookie, int instanceId)
	{
		// TODO(impl)
	}

	public void Load2(Cookie cookie, String key)
	{
	}

	public void New()
	{
	}

	public void Reset()
	{
	}

	public String getValue(String propId)
	{
		return null;
	}

	public void setValue(String propId, String value)
	{
	}
}
