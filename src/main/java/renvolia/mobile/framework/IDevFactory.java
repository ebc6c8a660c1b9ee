package renvolia.mobile.framework;

import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;

/**
 * Creates the device side of the framework: the screen of a layout, the widgets of its
 * composites, dialogs, utilities and the per-event store.
 */
public interface IDevFactory
{
	IDevComposite GetComposite(IDevContainer container, int compositeType);
	IDevComposite GetTableView(IDevContainer container, int compositeType);
	IDevContainer GetContainer(int width, int height, String title, String headerImage, int style,
			String footer, Object parent, ICallBack onCreated, Layout layout);
	IDevConfirmation GetConfirmation();
	IDevUtil GetUtil();
	/**
	 * Called through StoreMgr.getDevStore, which keeps one store per event id, so callers normally
	 * reuse the cached store.
	 */
	IDevStore GetStore(int eventId);
	IDevTAndC GetTermsnConditions();
	/** Clears the push-notification count kept for the event. */
	void ResetPN(int eventId, boolean all);
}
