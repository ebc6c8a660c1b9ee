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
	/**
	 * The composite type picks the view. Type 2 and any unlisted type both reach the default
	 * FormView.
	 */
	private Composite _composite;

	/**
	 * The composite comes from the composite type: 1 TableView, 2 FormView, 3 PasswordView,
	 * 4 Menu, 5 Login, 7 HTMLView, 11 PollView, 18 AdView; any other type is shown as a form.
	 */
	public LayoutCell(Layout owner, DAOLayoutStaticCell lsCell, DAOADTComposite composite)
	{
		_layout = owner;
		_daoLSCell = lsCell;

		switch (composite.Composite.CompositeType)
		{
		case 1:
			_composite = new TableView(owner, this, composite);
			break;
		case 3:
			_composite = new PasswordView(owner, this, composite);
			break;
		case 4:
			_composite = new Menu(owner, this, composite);
			break;
		case 5:
			_composite = new Login(owner, this, composite);
			break;
		case 7:
			_composite = new HTMLView(owner, this, composite);
			break;
		case 11:
			_composite = new PollView(owner, this, composite);
			break;
		case 18:
			_composite = new AdView(owner, this, composite);
			break;
		default:
			_composite = new FormView(owner, this, composite);
			break;
		}
	}

	/**
	 * Leaves _composite null. Only Clone uses this, and it sets the composite right after.
	 */
	private LayoutCell(Layout owner, DAOLayoutStaticCell lsCell)
	{
		_layout = owner;
		_daoLSCell = lsCell;
	}

	public Composite getComposite()
	{
		return _composite;
	}

	public DAOLayoutStaticCell getLSCell()
	{
		return _daoLSCell;
	}

	/** A cell of newOwner with a clone of this cell's composite; the static cell is shared. */
	public LayoutCell Clone(Layout newOwner)
	{
		LayoutCell clone = new LayoutCell(newOwner, _daoLSCell);
		// The cell is built first because the cloned composite takes the new cell as its owner.
		clone._composite = _composite.Clone(newOwner, clone);
		return clone;
	}

	public void createDevComposite(IDevContainer container)
	{
		_composite.createDevComposite(container);
	}

	/**
	 * Renders the composite and its actions (a form renders its own), then loads it from the
	 * contexts: a table always runs its load command with them (an empty list loads its
	 * unfiltered rows); any other composite loads when the first context carries a value (and is
	 * not only data for the layout, type 2). An HTML view reads its first context while it
	 * renders, so it gets one naming this layout when none was passed.
	 */
	public void Render(Vector contexts)
	{
		// A null list is treated as an empty one, so the checks below need no null test.
		Vector ctx = (contexts == null) ? new Vector() : contexts;
		int type = _composite.getCompositeType();

		if (ctx.size() == 0 && type == 7)
		{
			// This is a fresh vector, so the caller's empty list is never changed.
			ctx = new Vector();
			ctx.addElement(PubSubManager.createLayoutContext(-1, -1, null, -1, Integer.toString(_layout.getId()),
					_daoLSCell.Ordinal));
		}

		_composite.Render(ctx);
		if (!(_composite instanceof FormView))
			_composite.RenderAction();

		// Invoke takes contexts, message and action: message 0 with action 8, the load command
		// here.
		if (type == 1)
			_composite.Invoke(ctx, 0, 8);
		else if (ctx.size() > 0 && ((LayoutContext)ctx.elementAt(0))._value != null
				&& ((LayoutContext)ctx.elementAt(0))._type != 2)
			_composite.Invoke(ctx, 0, 8);
	}

	/**
	 * Tells the layout that this cell published message with key/value (a menu tap, a row open,
	 * ...). The published value goes to the layout with a context for it under the property the
	 * key names (-1 when the key is not a number), plus the composite's condition values when
	 * it has any.
	 */
	public void Notify(int message, String key, String value, String extra)
	{
		Vector contexts = new Vector();

		// An empty key or a null value adds no value context. Condition values are still added,
		// and the layout is notified either way.
		if (key != null && key.length() > 0 && value != null)
		{
			int propId = -1;
			try
			{
				propId = Integer.parseInt(key);
			}
			catch (NumberFormatException e)
			{
				// A key such as "name" is not a number, so the context gets property -1.
				propId = -1;
			}
			contexts.addElement(PubSubManager.createLayoutContext(1, propId, value, -1, null, _daoLSCell.Ordinal));
		}

		Vector conditionValues = _composite.getConditionValues(false);
		if (conditionValues != null)
			contexts.addElement(PubSubManager.createLayoutContext(1, 2106, conditionValues, -1, null, _daoLSCell.Ordinal));

		_layout.Notify(message, _daoLSCell.Ordinal, contexts, "", value, extra);
	}
}
