package renvolia.mobile.framework.ui;

import java.util.Hashtable;
import java.util.Vector;

import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.ui.ADDContainer;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevStore;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.IRunnable;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.ThreadMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.serialization.DAOADTLayout;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.JSONSerializer;

/**
 * Loads layouts by id for an event (from the local store, else the server), builds their
 * screens, and keeps the active layout, the home layout and the stack of shown layouts.
 */
public class LayoutManager
{
	private Layout _activeLayout;

	/** Master layouts by "eventId:layoutId". */
	private final Hashtable _masters = new Hashtable();

	/** Context values by property id (getData/setData). */
	private final Hashtable _data = new Hashtable();

	private boolean _refreshLayout;

	/** The layout whose screen is being shown (Layout.Show calls manageStackForShow). */
	private Layout _showing;

	/**
	 * Loads the layout off the UI thread (the cached master, else the event's store, else the
	 * server, which the store then keeps), clones it for these contexts and, on the UI thread,
	 * creates its screen; the screen activity's creation renders and shows it. A failure is
	 * shown as a status message.
	 */
	public void Load(int layoutId, final Vector contexts, final int eventId) throws RenvoliaException
	{
		final int id = redirectOldLayout(layoutId);
		// Recorded on the caller's thread before loading starts, so getData sees these values even
		// if the load then fails.
		recordContexts(contexts);

		ThreadMgr.Execute(true, new Cookie("EZREADER_GET_LAYOUT", eventId), new INotify() {
			public void Notify(ExecutionContext ec, Response response)
			{
				// On an error no screen is created; the user only sees the status message.
				if (response.getError().getErrorCode() != 0)
				{
					Application.getTheApp().GetDeviceFactory().GetConfirmation().showStatus(response.getError().getErrorMsg());
					return;
				}
				createScreen((Layout)response.getRetObject(), contexts);
			}
		}, new IRunnable() {
			public Response Run()
			{
				try
				{
					Layout master = getMaster(id, eventId);
					if (master == null)
					{
						Response fetched = fetchLayout(id, eventId);
						if (fetched.getError().getErrorCode() != 0)
							return fetched;
						DAOADTLayout dao = (DAOADTLayout)fetched.getRetObject();
						master = new Layout(dao.Layout, dao.Composites, eventId);
						// The cached master is a template. Each showing gets its own clone, so
						// instance data never lands in the cache.
						master.setMaster();
						synchronized (_masters)
						{
							_masters.put(key(id, eventId), master);
						}
					}
					Layout layout = master.Clone();
					layout.populateLayoutInstanceData(contexts);
					return new Response(new ErrorObject(0, ""), layout);
				}
				catch (RenvoliaException e)
				{
					// The error is turned into a Response so that Notify can show its message.
					RenvoliaException.InnerException(e);
					return new Response(new ErrorObject(e.getCode(), e.getMessage()), null);
				}
			}
		});
	}

	/** On the UI thread: the container starts the screen activity, whose creation calls back. */
	private void createScreen(final Layout layout, final Vector contexts)
	{
		layout.createContainer(new ICallBack() {
			public void Call(CallContext context, Object result)
			{
				// _showing must be set before Show, because Show calls manageStackForShow, which
				// reads it.
				layout.createContainer2();
				_showing = layout;
				layout.Show(contexts);
				layout.LoadCompleted();
			}
		});
	}

	private static String key(int layoutId, int eventId)
	{
		// The event comes first, so the same layout id in two events gets two keys. Event 12 with
		// layout 340 gives "12:340".
		return Integer.toString(eventId) + ":" + Integer.toString(layoutId);
	}

	/** The loaded master layout, or null. */
	public Layout getMaster(int layoutId, int eventId)
	{
		synchronized (_masters)
		{
			return (Layout)_masters.get(key(layoutId, eventId));
		}
	}

	/**
	 * The layout document from the event's store (table cLayout), else from the server
	 * (EZREADER_GET_LAYOUT), which is then kept in the store.
	 */
	private Response fetchLayout(int layoutId, int eventId)
	{
		IDevStore store = StoreMgr.getDevStore(eventId);
		// The table is created on demand, so the first lookup on a fresh store still works.
		store.execRawSql("CREATE TABLE IF NOT EXISTS cLayout (Id INTEGER PRIMARY KEY, Json TEXT)", null, null);
		DAOInstanceData rows = store.getRowsForRawSQL("SELECT Json FROM cLayout WHERE Id = ?",
				new String[] { Integer.toString(layoutId) });
		// Cell 0 of row 0; null when no row is stored for this id.
		String json = Utilities.getValuefromInstanceData(rows, 0, 0, null);
		if (json != null && json.length() > 0)
		{
			Object dao = JSONSerializer.constructObjectFromWebResponse(json, "DAOADTLayout");
			// A stored document that does not parse as a layout falls through to the server. The
			// server's answer then replaces it below.
			if (dao instanceof DAOADTLayout)
				return new Response(new ErrorObject(0, ""), dao);
		}

		Response r;
		try
		{
			r = CommMgr.executeSynchronous(true, new Cookie("EZREADER_GET_LAYOUT", eventId), "EZREADER_GET_LAYOUT",
					new Object[] { Integer.valueOf(layoutId), Integer.valueOf(eventId) });
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
			// Any exception, runtime ones included, becomes a general error rather than escaping
			// the worker.
			return new Response(new ErrorObject(renvolia.mobile.framework.Error.ERROR_GENERAL, e.getMessage()), null);
		}
		if (r.getError().getErrorCode() != 0)
			return r;
		// A reply that is not a layout is reported as an error and nothing is stored.
		if (!(r.getRetObject() instanceof DAOADTLayout))
			return new Response(new ErrorObject(renvolia.mobile.framework.Error.ERROR_GENERAL, "Unable to load the screen."), null);

		DAOADTLayout dao = (DAOADTLayout)r.getRetObject();
		Vector params = new Vector();
		params.addElement(Integer.valueOf(layoutId));
		// The raw document is stored, and later reads parse it again.
		params.addElement(dao.Json);
		store.execRawSql("INSERT OR REPLACE INTO cLayout (Id, Json) VALUES (?, ?)", params, null);
		return r;
	}

	/** Keeps the value of each context that names a property, for getData. */
	private void recordContexts(Vector contexts)
	{
		for (int i = 0; contexts != null && i < contexts.size(); i++)
		{
			LayoutContext ctx = (LayoutContext)contexts.elementAt(i);
			// Only positive property ids with a String or Integer value are kept; Integer 5 is
			// kept as "5". Vectors such as condition values are skipped.
			if (ctx._contextPropId > 0 && (ctx._value instanceof String || ctx._value instanceof Integer))
				setData(ctx._contextPropId, ctx._value.toString());
		}
	}

	public Layout getActiveLayout()
	{
		return _activeLayout;
	}

	public void setActiveLayout(Layout layout)
	{
		_activeLayout = layout;
	}

	/** The event shown now: the current event, or the master event before one is entered. */
	private static int homeEventId()
	{
		int eventId = Application.getCurrentEventId();
		// An id of 0 or less means no event has been entered.
		return eventId > 0 ? eventId : Application.getMasterEventId();
	}

	/** The home layout of the current event (0 = no home). */
	public int getHomeLayoutId()
	{
		return Application.getHomeLayoutId(homeEventId());
	}

	public void setHomeLayoutId(int layoutId)
	{
		Application.setHomeLayoutId(layoutId, homeEventId());
	}

	public String getData(int propId)
	{
		synchronized (_data)
		{
			return (String)_data.get(Integer.valueOf(propId));
		}
	}

	public void setData(int propId, String value)
	{
		synchronized (_data)
		{
			// Hashtable refuses null values, so null clears the entry instead.
			if (value == null)
				_data.remove(Integer.valueOf(propId));
			else
				_data.put(Integer.valueOf(propId), value);
		}
	}

	/** Forgets the context values and the loaded layouts. */
	public void clearDataAndLayoutsHashTable()
	{
		synchronized (_data)
		{
			_data.clear();
		}
		synchronized (_masters)
		{
			_masters.clear();
		}
	}

	// ---------------------------------------------------------------- the stack of shown screens

	/** The screen activity of a layout, or null. */
	private static Object screenOf(Layout layout)
	{
		// A layout not shown in an ADDContainer has no screen, so it is never stacked.
		if (layout == null || !(layout.getContainer() instanceof ADDContainer))
			return null;
		ADDContainer container = (ADDContainer)layout.getContainer();
		return container.screen == null ? null : container.screen.getScreenActivity();
	}

	private static Layout layoutOf(Object screen)
	{
		if (!(screen instanceof ADDScreenActivity) || ((ADDScreenActivity)screen).get_screen() == null)
			return null;
		return ((ADDScreenActivity)screen).get_screen().getADDContainer().getLayout();
	}

	/** Pushes the screen being shown; a home layout's screen is also kept as the home screen. */
	public void manageStackForShow()
	{
		Object screen = screenOf(_showing);
		if (screen == null || !Application.getTheApp().isStackableScreen(screen))
			return;
		synchronized (Application._syncCustomStack)
		{
			Application.getCustomStack().addElement(screen);
		}
		// Compared with the home of the layout's own event, not with the current event's home.
		if (_showing.getId() == Application.getHomeLayoutId(_showing.getEventId()))
			Application.setHomeScreenInfo(screen);
	}

	/** Takes a closed screen (null: the top one) off the stack. */
	public void manageStackForClose(Object screen)
	{
		synchronized (Application._syncCustomStack)
		{
			Vector stack = Application.getCustomStack();
			if (screen == null)
			{
				// A null screen on an empty stack changes nothing.
				if (stack.size() > 0)
					stack.removeElementAt(stack.size() - 1);
			}
			else
				stack.removeElement(screen);
		}
		if (screen != null && screen == Application.getHomeScreen())
			Application.setHomeScreenInfo(null);
	}

	/**
	 * Ends every screen above the topmost one showing the layout; false (and nothing ended) when
	 * the layout is not on the stack.
	 */
	private boolean revertTo(int layoutId, int eventId)
	{
		Vector ended = new Vector();
		synchronized (Application._syncCustomStack)
		{
			Vector stack = Application.getCustomStack();
			int found = -1;
			// The search runs from the top, so the topmost match wins. With stack [A, B, A, C],
			// reverting to A ends only C.
			for (int i = stack.size() - 1; i >= 0 && found < 0; i--)
			{
				Layout layout = layoutOf(stack.elementAt(i));
				if (layout != null && layout.getId() == layoutId && layout.getEventId() == eventId)
					found = i;
			}
			if (found < 0)
				return false;
			// Screens are collected under the lock and ended after it is released, top one first.
			while (stack.size() > found + 1)
			{
				ended.addElement(stack.lastElement());
				stack.removeElementAt(stack.size() - 1);
			}
		}
		for (int i = 0; i < ended.size(); i++)
			Application.getTheApp().End(ended.elementAt(i));
		return true;
	}

	/** Back to the home screen, ending the screens above it. */
	public void manageStackForRevertToHome()
	{
		// The layout of the kept home screen comes first; otherwise the configured home of the
		// shown event is used.
		Layout home = layoutOf(Application.getHomeScreen());
		if (home != null)
			revertTo(home.getId(), home.getEventId());
		else
			revertTo(getHomeLayoutId(), homeEventId());
	}

	public void manageStackForRevertToMasterHome()
	{
		int master = Application.getMasterEventId();
		revertTo(Application.getHomeLayoutId(master), master);
	}

	public void manageStackForRevertToEventHome()
	{
		int eventId = Application.getCurrentEventId();
		revertTo(Application.getHomeLayoutId(eventId), eventId);
	}

	/** Back to the event's home screen and refreshes it, or loads the home layout when it is not shown. */
	public void goHomeAndRefresh(int eventId)
	{
		goToAndRefresh(Application.getHomeLayoutId(eventId), eventId);
	}

	public void goMasterHomeAndRefresh(int eventId)
	{
		goToAndRefresh(Application.getHomeLayoutId(eventId), eventId);
	}

	private void goToAndRefresh(int layoutId, int eventId)
	{
		if (revertTo(layoutId, eventId))
		{
			// The flag stays set when the top screen is not the current one, so the refresh
			// happens when that screen resumes.
			setRefreshLayout(true);
			Object top = Application.LastElementofCustomStack();
			if (top == Application.getTheApp().getCurrentScreen())
				refreshLayout(layoutOf(top));
			return;
		}
		try
		{
			Load(layoutId, null, eventId);
		}
		catch (RenvoliaException e)
		{
			RenvoliaException.InnerException(e);
		}
	}

	/** Ends the current screen; refresh makes the screen below reload when it resumes. */
	public void goBack(boolean refresh)
	{
		// The flag is set before End so that the screen below sees it when it resumes.
		setRefreshLayout(refresh);
		Object screen = Application.getTheApp().getCurrentScreen();
		Application.getTheApp().End(screen);
		if (screen != null)
			manageStackForClose(screen);
	}

	/**
	 * When a refresh was asked for, reloads the composites of the layout (null: the active one)
	 * on the UI thread.
	 */
	public void refreshLayout(Layout layout)
	{
		final Layout target = (layout == null) ? _activeLayout : layout;
		if (!_refreshLayout || target == null)
			return;
		// The flag is cleared before queueing, so one request causes at most one refresh.
		_refreshLayout = false;
		Application.getTheApp().Enqueue(new Runnable() {
			public void run()
			{
				Vector cells = target.getLayoutCells();
				for (int i = 0; i < cells.size(); i++)
				{
					Composite composite = ((LayoutCell)cells.elementAt(i)).getComposite();
					// Composites whose device view was never created are skipped.
					if (composite == null || composite.getDevComposite() == null)
						continue;
					try
					{
						composite.Refresh(null);
					}
					catch (Exception e)
					{
						RenvoliaException.InnerException(e);
					}
				}
			}
		});
	}

	public void setRefreshLayout(boolean refresh)
	{
		_refreshLayout = refresh;
	}

	/** The layout to show after a login: the current event's home. */
	public int getPostLoginLayout()
	{
		return getHomeLayoutId();
	}

	/** The current id of a layout that replaced an old one; no layout replaces another here. */
	public int redirectOldLayout(int layoutId)
	{
		return layoutId;
	}
}
