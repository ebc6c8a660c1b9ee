package renvolia.mobile.app.ui;

import renvolia.mobile.app.ADDMainScreen;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;

/**
 * The Android screen of one layout: owns the ADDMainScreen and the main ADDPanel (header, body,
 * action strip, ads, drawer); composites add their panels to it.
 */
public class ADDContainer implements IDevContainer
{
	public ADDMainScreen screen;
	public ADDPanel _mainpanel;

	private int _width;
	private int _height;
	private String _title;
	private String _headerImage;
	private int _style;
	private String _footer;
	private Object _parent;
	private ICallBack _onCreated;
	private Layout _layout;

	public ADDContainer(int width, int height, String title, String headerImage, int style,
			String footer, Object parent, ICallBack onCreated, Layout layout)
	{
		_width = width;
		_height = height;
		_title = title;
		_headerImage = headerImage;
		_style = style;
		_footer = footer;
		_parent = parent;
		_onCreated = onCreated;
		_layout = layout;
		// TODO(impl) create the screen, register it in ADDMainScreen and start the screen activity
	}

	public Layout getLayout()
	{
		return _layout;
	}

	/** Redraws the header line (after a rotation). */
	public void redrawHeader()
	{
		// TODO(impl)
	}

	public void addPanel(ADDPanel panel)
	{
		// TODO(impl)
	}

	/** The panel of an ad composite (type 18). */
	public void addAdsPanel(ADDPanel panel)
	{
		// TODO(impl)
	}

	/** Called by MyTimerTask (off the UI thread) to rotate/refresh the ads. */
	public void refreshAds()
	{
		// TODO(impl)
	}

	@Override
	public ADDPanel getmainpanel()
	{
		return _mainpanel;
	}

	@Override
	public void create2()
	{
		// TODO(impl)
	}

	@Override
	public void setTitle(String title)
	{
		// TODO(impl)
	}

	@Override
	public void show()
	{
		// TODO(impl)
	}

	@Override
	public void showHome(boolean show)
	{
		// TODO(impl)
	}

	@Override
	public void showSync(boolean enabled)
	{
		// TODO(impl)
	}

	@Override
	public void showAdvancedSearch(boolean show)
	{
		// TODO(impl)
	}

	@Override
	public void showGuide(boolean show)
	{
		// TODO(impl)
	}

	@Override
	public void showSlideMenu(boolean show)
	{
		// TODO(impl)
	}

	@Override
	public void showNotification(boolean hasNotifications, String image)
	{
		// TODO(impl)
	}

	@Override
	public void endDialog(int id)
	{
		// TODO(impl)
	}
}
