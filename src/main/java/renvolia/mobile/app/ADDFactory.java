/*
 * Maps the framework's device-factory calls to Android classes, handing out a new object on each
 * Get call except GetUtil, which returns one ADDUtil kept for the factory's life. ResetPN is the
 * only method that changes stored state: it rewrites the push-notification counts held in the
 * app's private shared preferences.
 */
package renvolia.mobile.app;

import android.content.Context;
import android.content.SharedPreferences;

import renvolia.mobile.app.ui.ADDConfirmation;
import renvolia.mobile.app.ui.ADDContainer;
import renvolia.mobile.app.ui.ADDCustomView;
import renvolia.mobile.app.ui.ADDForm;
import renvolia.mobile.app.ui.ADDHTMLView;
import renvolia.mobile.app.ui.ADDMenu;
import renvolia.mobile.app.ui.ADDPollView;
import renvolia.mobile.app.ui.ADDTable;
import renvolia.mobile.app.ui.ADDTermsAndConditions;
import renvolia.mobile.framework.ConstantString;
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
	/**
	 * Created together with the factory, so every GetUtil caller shares this one instance and any
	 * state it holds.
	 */
	private IDevUtil _util = new ADDUtil();

	public ADDFactory()
	{
	}

	/**
	 * 1 = ADDTable, 2, 3 and 5 = ADDForm, 4 = ADDMenu, 7 = ADDHTMLView, 11 = ADDPollView, 18 = a
	 * form whose panel goes to the ads area (ADDComposite.Render), any other = ADDCustomView.
	 */
	@Override
	public IDevComposite GetComposite(IDevContainer container, int compositeType)
	{
		switch (compositeType)
		{
		case 1:
			return new ADDTable(container, compositeType);
		case 2:
		case 3:
		case 5:
		// Four types share one class; compositeType is passed on, so the form receives which of
		// them was asked for.
		case 18:
			return new ADDForm(container, compositeType);
		case 4:
			return new ADDMenu(container);
		case 7:
			return new ADDHTMLView(container);
		case 11:
			return new ADDPollView(container, compositeType);
		// Unknown types never fail here: they fall back to ADDCustomView, which still gets the
		// type.
		default:
			return new ADDCustomView(container, compositeType);
		}
	}

	/** The "old" table view (CD UseOldTableView): the list is the same ADDTable. */
	@Override
	public IDevComposite GetTableView(IDevContainer container, int compositeType)
	{
		return new ADDTable(container, compositeType);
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
		// A new store on each call; ADDStore opens event_<id>.db on first use, so repeated calls
		// give separate connections to the same file.
		return new ADDStore(eventId);
	}

	@Override
	public IDevTAndC GetTermsnConditions()
	{
		return new ADDTermsAndConditions();
	}

	/**
	 * Clears the event's push-notification count: its "eventId-count" pair in the space-separated
	 * prefs value ConstantString.Misc.PN_EVS (all: every pair).
	 */
	@Override
	public void ResetPN(int eventId, boolean all)
	{
		SharedPreferences prefs = ADDApp.getTheApp().getSharedPreferences(
				ADDApp.getTheApp().getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		String counts = prefs.getString(ConstantString.Misc.PN_EVS, null);
		// Nothing is stored yet, so there is nothing to clear and nothing is written.
		if (counts == null)
			return;
		if (all)
		{
			prefs.edit().remove(ConstantString.Misc.PN_EVS).commit();
			return;
		}
		StringBuffer kept = new StringBuffer();
		String[] pairs = counts.split(" ");
		for (int i = 0; i < pairs.length; i++)
		{
			// The dash makes the match exact: for event 12, "12-3" is dropped but "123-1" is kept.
			// Empty pieces from doubled spaces are dropped too.
			if (pairs[i].length() == 0 || pairs[i].startsWith(eventId + "-"))
				continue;
			if (kept.length() > 0)
				kept.append(" ");
			kept.append(pairs[i]);
		}
		// When only this event's pair existed, an empty string is stored instead of the key being
		// removed.
		prefs.edit().putString(ConstantString.Misc.PN_EVS, kept.toString()).commit();
	}
}
