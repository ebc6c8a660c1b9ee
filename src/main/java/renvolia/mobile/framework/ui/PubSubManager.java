package renvolia.mobile.framework.ui;

import java.util.Vector;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.serialization.DAOLayoutPubSub;

/**
 * In-layout publish/subscribe: routes a cell's message to the cells or layouts the layout's
 * PubSub entries name.
 */
public class PubSubManager
{
	/**
	 * Walks the layout's PubSub entries for this message from the cell srcOrdinal whose Key (if
	 * any) equals the published value (methodName carries it: a menu item's data, a row's value,
	 * an action's EventData). Every matching entry that targets a cell of the same layout invokes
	 * its action there; the first that loads another layout or goes back does so and ends the
	 * walk.
	 */
	public static void Notify(Layout layout, int message, int srcOrdinal, Vector contexts, String cellType,
			String methodName, String requestHandle)
	{
		DAOLayoutPubSub[] entries = layout.getDAOLayout().PubSub;
		if (entries == null)
			return;

		// methodName wins. Otherwise only a String first-context value counts; an Integer value
		// leaves published null.
		String published = methodName;
		if (published == null && contexts != null && contexts.size() > 0
				&& ((LayoutContext)contexts.elementAt(0))._value instanceof String)
			published = (String)((LayoutContext)contexts.elementAt(0))._value;

		for (int i = 0; i < entries.length; i++)
		{
			DAOLayoutPubSub entry = entries[i];
			if (entry.Message != message)
				continue;
			// A SourceOrdinal of -1 matches any cell.
			if (entry.SourceOrdinal != -1 && entry.SourceOrdinal != srcOrdinal)
				continue;
			// A null Key matches any value. A Key never matches when nothing was published.
			if (entry.Key != null && !entry.Key.equals(published))
				continue;

			Vector targetContexts = createContexts(layout, entry, srcOrdinal, contexts, published);
			try
			{
				// TargetLayoutId above 0 loads that layout, below 0 goes back, and 0 targets a
				// cell of this layout.
				if (entry.TargetLayoutId > 0)
				{
					Application.getTheLM().Load(entry.TargetLayoutId, targetContexts, layout.getEventId());
					// Returning ends the walk, so later matching entries are not run.
					return;
				}
				if (entry.TargetLayoutId < 0)
				{
					Application.getTheLM().goBack(false);
					return;
				}
				LayoutCell target = findCell(layout, entry.TargetOrdinal);
				if (target != null)
					target.getComposite().Invoke(targetContexts, message, entry.Action);
			}
			catch (Exception e)
			{
				RenvoliaException.InnerException(e);
			}
		}
	}

	/**
	 * The contexts an entry hands on: its value (ContextValue; else the source cell's value for
	 * ValueKey; else, when the entry did not select on the value, what was published) under
	 * ContextPropId, followed by its fixed Contexts, which are data for the target layout (type
	 * 2: kept for getData, not loaded by its cells).
	 */
	private static Vector createContexts(Layout layout, DAOLayoutPubSub entry, int srcOrdinal, Vector published,
			String publishedValue)
	{
		Vector contexts = new Vector();
		// Names the target layout, or this layout when the entry targets one of its cells.
		String target = Integer.toString(entry.TargetLayoutId > 0 ? entry.TargetLayoutId : layout.getId());
		// A property id of 0 or less gives no transform (-1).
		int transformPropId = entry.ContextPropId > 0 ? entry.ContextPropId : -1;

		Object value = null;
		if (entry.ContextValue != null)
			value = entry.ContextValue;
		else if (entry.ValueKey != null)
		{
			LayoutCell source = findCell(layout, srcOrdinal);
			if (source != null)
				value = source.getComposite().getValue(entry.ValueKey);
		}
		else if (entry.Key == null)
		{
			// The first published context's value is preferred over the published string. Entries
			// that select on Key never pass either on.
			if (published != null && published.size() > 0)
				value = ((LayoutContext)published.elementAt(0))._value;
			else if (publishedValue != null && publishedValue.length() > 0)
				value = publishedValue;
		}

		// With no value, only the fixed contexts are handed on.
		if (value != null)
			contexts.addElement(createLayoutContext(1, entry.ContextPropId, value, transformPropId, target, entry.TargetOrdinal));

		if (entry.Contexts != null)
		{
			for (int i = 0; i < entry.Contexts.length; i++)
			{
				DAOLayoutPubSub fixed = entry.Contexts[i];
				contexts.addElement(createLayoutContext(2, fixed.ContextPropId, fixed.ContextValue,
						fixed.ContextPropId > 0 ? fixed.ContextPropId : -1, target, entry.TargetOrdinal));
			}
		}
		return contexts;
	}

	/** The layout's cell with the given static-cell ordinal, or null. */
	private static LayoutCell findCell(Layout layout, int ordinal)
	{
		Vector cells = layout.getLayoutCells();
		for (int i = 0; i < cells.size(); i++)
		{
			LayoutCell cell = (LayoutCell)cells.elementAt(i);
			// The first cell with the ordinal is returned.
			if (cell._daoLSCell.Ordinal == ordinal)
				return cell;
		}
		return null;
	}

	public static LayoutContext createLayoutContext(int type, int contextPropId, Object value, int transformPropId,
			String contextData, int ordinal)
	{
		LayoutContext lc = new LayoutContext();
		lc._type = type;
		lc._contextPropId = contextPropId;
		lc._value = value;
		lc._transformPropId = transformPropId;
		lc._contextData = contextData;
		lc._ordinal = ordinal;
		return lc;
	}
}
