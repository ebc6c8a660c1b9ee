package renvolia.mobile.framework.ui;

import java.util.Vector;

import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOLayoutStaticCell;

/**
 * One static cell of a layout and the composite it shows.
 */
public class LayoutCell
{
	DAOLayoutStaticCell _daoLSCell;
	private Layout _layout;
	private Composite _composite;

	public LayoutCell(Layout owner, DAOLayoutStaticCell lsCell, DAOADTComposite composite)
	{
		_layout = owner;
		_daoLSCell = lsCell; // TODO(impl): create the composite for composite.Composite.CompositeType
	}

	public Composite getComposite()
	{
		return _composite;
	}

	public DAOLayoutStaticCell getLSCell()
	{
		return _daoLSCell;
	}

	public LayoutCell Clone(Layout newOwner)
	{
		return null; // TODO(impl)
	}

	public void createDevComposite(IDevContainer container)
	{
		// TODO(impl)
	}

	public void Render(Vector contexts)
	{
		// TODO(impl)
	}

	/** Tells the layout that this cell published message with key/value (a menu tap, a row open, ...). */
	public void Notify(int message, String key, String value, String extra)
	{
		// TODO(impl)
	}
}
