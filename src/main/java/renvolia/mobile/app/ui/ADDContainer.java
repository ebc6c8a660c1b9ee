package renvolia.mobile.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Vector;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDHomeScreenActivity;
import renvolia.mobile.app.ADDMainScreen;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.ui.AdView;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;
import renvolia.mobile.framework.ui.LayoutCell;
import renvolia.mobile.framework.ui.TableView;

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

	private TextView _titleView;
	private ImageView _homeIcon;
	private ImageView _syncIcon;
	private ImageView _searchIcon;
	private ImageView _guideIcon;
	private ImageView _notificationIcon;
	private ImageView _menuIcon;
	private ADDSlideMenu _slideMenu;

	/**
	 * Registers the screen of the layout in ADDMainScreen and starts its activity
	 * (ADDHomeScreenActivity for the home layout of the layout's event) with the registry id in
	 * extra "id"; the activity's creation calls onCreated.
	 */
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

		// The screen is registered before the activity starts, so the activity can find it through
		// the "id" extra.
		screen = new ADDMainScreen(this, onCreated);
		int id = ADDMainScreen.put(screen);
		// One activity creation is counted as requested before it is started.
		ADDApp.incrementActCreateRequests(1);

		// The home layout of the layout's own event gets the home screen class; every other layout
		// gets the plain screen.
		Class activityClass = (layout.getId() == Application.getHomeLayoutId(layout.getEventId()))
				? ADDHomeScreenActivity.class : ADDScreenActivity.class;
		Activity from = ADDApp.getTheApp().getActivity();
		Context context = (from != null) ? from : ADDApp.getTheApp();
		Intent intent = new Intent(context, activityClass);
		intent.putExtra("id", id);
		// Starting an activity from the application context requires a new task.
		if (from == null)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public Layout getLayout()
	{
		return _layout;
	}

	/** Redraws the header line (after a rotation). */
	public void redrawHeader()
	{
		// There is nothing to redraw before create2 has built the panel.
		if (_mainpanel == null)
			return;
		View header = _mainpanel.getLytHeaderManger();
		header.requestLayout();
		header.invalidate();
	}

	public void addPanel(ADDPanel panel)
	{
		// Needs create2 to have run; _mainpanel is null before then.
		_mainpanel.add(panel.getRootFieldManager());
	}

	/** The panel of an ad composite (type 18). */
	public void addAdsPanel(ADDPanel panel)
	{
		_mainpanel.getAdsManager().addView(panel.getRootFieldManager());
	}

	/** Called by MyTimerTask (off the UI thread): the layout's ad composites show their next ad. */
	public void refreshAds()
	{
		// The Timer thread only queues the work; the ad composites refresh on the app's queue.
		Application.getTheApp().Enqueue(new Runnable() {
			public void run()
			{
				Vector cells = _layout.getLayoutCells();
				for (int i = 0; i < cells.size(); i++)
				{
					Composite composite = ((LayoutCell)cells.elementAt(i)).getComposite();
					// Ad composites without a device composite are skipped.
					if (!(composite instanceof AdView) || composite.getDevComposite() == null)
						continue;
					try
					{
						composite.Refresh(null);
					}
					catch (Exception e)
					{
						// A failing ad is logged, and the remaining ads still refresh.
						RenvoliaException.InnerException(e);
					}
				}
			}
		});
	}

	@Override
	public ADDPanel getmainpanel()
	{
		return _mainpanel;
	}

	/**
	 * In the created screen activity: builds the main panel, the header (title and the home,
	 * sync, advanced search, guide, notification and side-menu icons, hidden until shown) and
	 * the screen's root view.
	 */
	@Override
	public void create2()
	{
		// The screen's activity must exist by now; create2 runs during its creation.
		Activity activity = screen.getScreenActivity();
		_mainpanel = new ADDPanel(this);
		LinearLayout header = (LinearLayout)_mainpanel.getLytHeaderManger();
		int iconSize = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40);
		int padding = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(8);

		_titleView = new TextView(activity);
		_titleView.setText(_title);
		_titleView.setTextColor(Color.WHITE);
		_titleView.setTextSize(18);
		_titleView.setSingleLine(true);
		_titleView.setPadding(padding, padding, padding, padding);
		// Width 0 with weight 1 gives the single-line title the room the icons leave.
		header.addView(_titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

		_homeIcon = addIcon(activity, header, ConstantString.Images.HOME_IMAGE, "Home", iconSize, new View.OnClickListener() {
			public void onClick(View v)
			{
				Application.getTheLM().goHomeAndRefresh(_layout.getEventId());
			}
		});
		_syncIcon = addIcon(activity, header, ConstantString.Images.SYNC_IMAGE, "Sync", iconSize, new View.OnClickListener() {
			public void onClick(View v)
			{
				Application.getTheApp().getSettingDialog();
			}
		});
		_searchIcon = addIcon(activity, header, ConstantString.Images.ADVANCED_SEARCH, "Advanced search", iconSize,
				new View.OnClickListener() {
			public void onClick(View v)
			{
				// The icon can be visible while no table offers advanced search; the click does
				// nothing then.
				ADDComposite table = advancedSearchTable();
				if (table != null)
					table.showAdvancedFilterOptions();
			}
		});
		_guideIcon = addIcon(activity, header, ConstantString.Images.INFO, "Guide", iconSize, new View.OnClickListener() {
			public void onClick(View v)
			{
				_layout.startGuideActivity();
			}
		});
		_notificationIcon = addIcon(activity, header, ConstantString.Images.NOTIFY_IMAGE, "Notifications", iconSize,
				new View.OnClickListener() {
			public void onClick(View v)
			{
				int master = Application.getMasterEventId();
				Application.getTheNM(master).showNotifications(master);
			}
		});
		_menuIcon = addIcon(activity, header, ConstantString.Images.SIDE_MENU_DARK_IMAGE, "Menu", iconSize,
				new View.OnClickListener() {
			public void onClick(View v)
			{
				DrawerLayout drawer = screen.getDrawerLayout();
				// The drawer sits on the right edge, and the menu icon toggles it.
				if (drawer.isDrawerOpen(Gravity.RIGHT))
					drawer.closeDrawer(Gravity.RIGHT);
				else
					drawer.openDrawer(Gravity.RIGHT);
			}
		});

		LinearLayout bottom = _mainpanel.getAdsManager();
		// The footer goes into the ads strip before any ad panel is added, so it sits above them.
		if (_footer != null && _footer.length() > 0)
		{
			TextView footer = new TextView(activity);
			footer.setText(_footer);
			footer.setGravity(Gravity.CENTER_HORIZONTAL);
			bottom.addView(footer);
		}
		screen.createViews(header, _mainpanel.getLytBodyManager(), bottom);
	}

	private ImageView addIcon(Activity activity, LinearLayout header, String image, String description, int size,
			View.OnClickListener listener)
	{
		ImageView icon = new ImageView(activity);
		int resource = ADDUtil.getResource(image);
		// Without a resource the icon stays blank but remains clickable.
		if (resource > 0)
			icon.setImageResource(resource);
		icon.setContentDescription(description);
		icon.setOnClickListener(listener);
		// Every icon starts hidden; the show methods reveal them.
		icon.setVisibility(View.GONE);
		header.addView(icon, new LinearLayout.LayoutParams(size, size));
		return icon;
	}

	/** The dev composite of the layout's table that offers the advanced search, or null. */
	private ADDComposite advancedSearchTable()
	{
		Vector cells = _layout.getLayoutCells();
		for (int i = 0; i < cells.size(); i++)
		{
			Composite composite = ((LayoutCell)cells.elementAt(i)).getComposite();
			// The first table offering advanced search wins.
			if (composite instanceof TableView && ((TableView)composite).showAdvancedSearch()
					&& composite.getDevComposite() instanceof ADDComposite)
				return (ADDComposite)composite.getDevComposite();
		}
		return null;
	}

	@Override
	public void setTitle(String title)
	{
		_title = title;
		// Before create2 the title is only stored, and create2 then uses it.
		if (_titleView != null)
			_titleView.setText(title);
	}

	@Override
	public void show()
	{
		screen.getScreenActivity().show();
	}

	@Override
	public void showHome(boolean show)
	{
		// This and the other icon methods need create2 to have run, since the icons are null
		// before then.
		_homeIcon.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** The sync icon: enabled while no sync runs, the "syncing" image while one does. */
	@Override
	public void showSync(boolean enabled)
	{
		// The normal image while enabled, the in-progress image otherwise; either way the icon
		// becomes visible.
		int resource = ADDUtil.getResource(enabled ? ConstantString.Images.SYNC_IMAGE : ConstantString.Images.SYNC_IN_PROGRESS);
		if (resource > 0)
			_syncIcon.setImageResource(resource);
		_syncIcon.setEnabled(enabled);
		_syncIcon.setVisibility(View.VISIBLE);
		if (_slideMenu != null)
			_slideMenu.refreshSyncView();
	}

	@Override
	public void showAdvancedSearch(boolean show)
	{
		_searchIcon.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showGuide(boolean show)
	{
		_guideIcon.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * The side menu: the drawer lists the menu of the home layout of the layout's event (once
	 * that layout is loaded) and the menu icon opens it.
	 */
	@Override
	public void showSlideMenu(boolean show)
	{
		DrawerLayout drawer = screen.getDrawerLayout();
		Layout menuLayout = null;
		if (show)
		{
			int eventId = _layout.getEventId();
			menuLayout = Application.getTheLM().getMaster(Application.getHomeLayoutId(eventId), eventId);
		}
		// getMaster may give null while the home layout is not loaded; the drawer is then locked
		// closed so a swipe cannot open it.
		if (menuLayout == null)
		{
			_menuIcon.setVisibility(View.GONE);
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			return;
		}
		// The slide menu is built once; later calls only reveal it.
		if (_slideMenu == null)
		{
			int eventId = _layout.getEventId();
			_slideMenu = new ADDSlideMenu(menuLayout, _layout, eventId, Integer.toString(Application.getUserId(eventId)));
			_slideMenu.drawSideMenuView();
		}
		_menuIcon.setVisibility(View.VISIBLE);
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	@Override
	public void showNotification(boolean hasNotifications, String image)
	{
		// A null or empty image keeps the current icon.
		if (image != null && image.length() > 0)
		{
			int resource = ADDUtil.getResource(image);
			if (resource > 0)
				_notificationIcon.setImageResource(resource);
		}
		_notificationIcon.setVisibility(hasNotifications ? View.VISIBLE : View.GONE);
	}

	@Override
	public void endDialog(int id)
	{
		// The activity may already be gone.
		if (screen.getScreenActivity() != null)
			screen.getScreenActivity().endDialog(id);
	}
}
