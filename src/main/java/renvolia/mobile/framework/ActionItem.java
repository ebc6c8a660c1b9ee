/*
 * Holds an action's id, title and icon, fixed at construction, plus an icon name set later.
 * QuickAction uses the id as each item view's id and tag.
 */
package renvolia.mobile.framework;

import android.graphics.drawable.Drawable;

/**
 * An action shown as an icon in a composite's top bar.
 */
public class ActionItem
{
	private int _actionId;
	private String _title;
	private Drawable _icon;
	private String _iconName;

	public ActionItem(int actionId, String title, Drawable icon)
	{
		_actionId = actionId;
		_title = title;
		_icon = icon;
	}

	public int getActionId()
	{
		return _actionId;
	}

	public String getTitle()
	{
		return _title;
	}

	public Drawable getIcon()
	{
		return _icon;
	}

	public void seticonName(String iconName)
	{
		_iconName = iconName;
	}

	/**
	 * Returns null until seticonName is called, since the constructor leaves the icon name unset.
	 */
	public String geticonName()
	{
		return _iconName;
	}
}
