package renvolia.mobile.app;

import renvolia.mobile.app.ui.ADDConfirmation;
import renvolia.mobile.app.ui.ADDContainer;
import renvolia.mobile.app.ui.ADDTermsAndConditions;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevFactory;
import renvolia.mobile.framework.IDevStore;
import renvolia.mobile.framework.IDevTAndC;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;

/**
 * The Android implementation of the framework's device factory (created once by ADDApp).
 */
public class ADDFactory implements IDevFactory
{
	private IDevUtil _util = new ADDUtil();

	public ADDFactory()
	{
	}

	/**
	 * 1 = ADDTable, 2 and 5 = ADDForm, 4 = ADDMenu, 7 = ADDHTMLView, 18 = ad panel, custom =
	 * ADDCustomView, poll = ADDPollView (see notes/app.md 1.3).
	 */
	@Override
	public IDevComposite GetComposite(IDevContainer container, int compositeType)
	{
		// TODO(impl)
		return null;
	}

	/** The "old" table view (CD UseOldTableView). */
	@Override
	public IDevComposite GetTableView(IDevContainer container, int compositeType)
	{
		// TODO(impl)
		return null;
	}

	@Override
	public IDevContainer GetContainer(int width, int height, String title, String headerImage, int style,
			String footer, Object parent, ICallBack onCreated, Layout layout)
	{
		return new ADDContainer(width, height, title, headerImage, style, footer, parent, onCreated, layout);
	}

	@Override
	public IDevConfirmation GetConfirmation()
	{
		return new ADDConfirmation();
	}

	@Override
	public IDevUtil GetUtil()
	{
		return _util;
	}

	@Override
	public IDevStore GetStore(int eventId)
	{
		return new ADDStore(eventId);
	}

	@Override
	public IDevTAndC GetTermsnConditions()
	{
		return new ADDTermsAndConditions();
	}

	/** Clears the event's push-notification count (prefs key ConstantString.Misc.PN_EVS). */
	@Override
	public void ResetPN(int eventId, boolean all)
	{
		// TODO(impl)
	}
}
