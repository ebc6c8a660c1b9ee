/*
 * Builds a composite screen's menus from vectors of MenuCellItem: a vertical list, a grid of
 * tiles, a horizontal tab strip and a filtered context-menu list. createVerticalMenu and
 * createGridMenu share a two-pass scheme. The first pass hides cells whose SQL check fails and
 * counts the survivors. The second pass turns each survivor into a MenuItemsInfo with a badge
 * count, and the result goes to ListViewAdapter or GridViewAdapter. Both adapters attach this
 * object as the click listener, so taps come back to onClick, which either notifies the owning
 * Menu or opens the item data through MediaIntent. createGridMenu sets the dashboard background
 * fields before it builds Grid and the adapter, which read them.
 */
package renvolia.mobile.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.MenuCellItem;
import renvolia.mobile.framework.composite.IDevMenu;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Menu;

import com.aan.aanconf.R;
import com.google.android.material.tabs.TabLayout;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Acts as the IDevMenu builder and as the OnClickListener and OnFocusChangeListener passed to both
 * adapters, so taps on rows and tiles all arrive in onClick.
 */
public class ADDMenu extends ADDComposite implements IDevMenu,IADDMenuProvider,View.OnClickListener, View.OnFocusChangeListener{

	static int FID_BEE_MC_GET_DIFFERENT_SPLASH = 12004687;
	/**
	 * Starts true so tabs added inside createHorizontalMenu cannot trigger navigation. That method
	 * sets it to false only as its last step; after that, a selected tab whose tag differs from
	 * the current layout id navigates away.
	 */
	boolean _suppressHandler = true;
	/**
	 * The latest grid wrapper. createGridMenu removes its inner _myGrid from the panel before
	 * replacing it, so repeated builds do not stack grids in the panel.
	 */
	Grid _gridV = null;
	/**
	 * The latest list wrapper. createVerticalMenu removes its inner _mylistMenu before building a
	 * new one, in the same way as _gridV.
	 */
	ListMenu _listV=null;
	/**
	 * Tab content factory whose content is an empty TextView sized 0 by 0, so a tab built with it
	 * takes no body space.
	 */
	public class MenuTabContent implements TabHost.TabContentFactory {
	    @Override
	    public View createTabContent(String tag) {       

	    	TextView tv = new TextView(_activity); 
    		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    		params.height = 0;
    		params.width = 0;
    		tv.setLayoutParams(params);
    		tv.setText("");
        	return tv;
	    	
	    }
	}
	/**
	 * setTheme and UnsetTheme read a TabHost from this table under the key "HorMenu". Any failure
	 * there, including a missing entry, is caught and ignored by those methods.
	 */
	Hashtable Menus = new Hashtable();
	public ADDMenu(IDevContainer container) 
	{
		super(container,4);
	}
	/**
	 * Filled by createContextMenu and returned as-is by GetContextMenuItems. Nothing in this class
	 * clears it, so each createContextMenu call appends to what earlier calls added.
	 */
	Vector _contextMenuItems = new Vector();
	@Override
	public Vector GetContextMenuItems()
	{
		return _contextMenuItems;
	}
	@Override
	public void createContextMenu(Vector contextMenuItems) {
		for (int i = 0; i < contextMenuItems.size(); i++) {
			if (((MenuCellItem) contextMenuItems.elementAt(i))._cellVisible 
					&& !(((MenuCellItem) contextMenuItems.elementAt(i))._itemData.equals(Integer.toString(12000622))) ) {
				_contextMenuItems.add((MenuCellItem) contextMenuItems.elementAt(i));
			}
		}
	}

	@Override
	public void createVerticalMenu(Vector verticalMenuItems, int[] menuItemDims) {
		 
		try {
			// The user id replaces the "@ctx" token in each item's expression and count SQL. The
			// replaced text is written back onto the shared MenuCellItem, so later calls see SQL
			// with the token already substituted.
			String userId = Integer.toString(Application.getUserId(_composite.GetLayout().getEventId()));

			MenuItemsInfo[] menu_items_temp = null;

			int intvisibility = 0;
			for (int a = 0; a < verticalMenuItems.size(); a++) {
				MenuCellItem cellItem = (MenuCellItem) verticalMenuItems.elementAt(a);
				// Runs the raw SQL for the event and reads row 0, column 0, with "0" as the
				// default. Only an exact "1" keeps the cell; "0", "true" or a null result set
				// _cellVisible to false on the MenuCellItem itself.
				if (cellItem._expressionSql != null && cellItem._expressionSql.length() > 0) {
					cellItem._expressionSql = Utilities.replace(cellItem._expressionSql, "@ctx", userId);
					String retval = Utilities.getValuefromInstanceData(StoreMgr.FilterResultStore.GetRowsForRawSQL(cellItem._expressionSql, null, _composite.GetLayout().getEventId()), 0, 0, "0");
					if (retval == null || !retval.equals("1")) {
						cellItem._cellVisible = false;
					}
				}
				// If cell visible then increment count for Array
				if (cellItem._cellVisible) {
					// Skip the item once the event is over and the app is disabled.
					if (Application.IsEventOver() && Application.IsAppDisabled()) {
						continue;
					}
					intvisibility++;
				}
			}
			// Sized from the first pass. The second pass must skip exactly the same items, or
			// icount would overrun this array or leave null slots at its end.
			menu_items_temp = new MenuItemsInfo[intvisibility];

			int icount = 0;
			for (int i = 0; i < verticalMenuItems.size(); i++) {
				MenuCellItem cellItem = (MenuCellItem) verticalMenuItems.elementAt(i);
				if (cellItem._cellVisible == false) {
					continue;
				}
				if (Application.IsEventOver() && Application.IsAppDisabled()) {
					continue;
				}

				MenuItemsInfo menuitems = new MenuItemsInfo();
				menuitems.AddItemId(Integer.toString(cellItem._itemId));
				menuitems.AddItemData(cellItem._itemData);
				menuitems.AddTitle(cellItem._itemName);
				menuitems.AddImage(cellItem._image);
				menuitems._itemType = cellItem._itemType;
				menuitems.AddImagePath(cellItem._imagePath);
				// A null count SQL yields a badge of "0", which the list adapter hides. Otherwise
				// the substituted SQL goes to fetchCountsCached for this event, and the integer
				// result becomes the badge text.
				if (cellItem._countSql == null) {
					menuitems.AddCount("0");
				} else {
					cellItem._countSql = Utilities.replace(cellItem._countSql, "@ctx", userId);
					int totalCount = Application.getTheNM(_composite.GetLayout().getEventId()).fetchCountsCached(cellItem._countSql);
					menuitems.AddCount(Integer.toString(totalCount));
				}

				menu_items_temp[icount] = menuitems;
				icount++;
			}

			MenuItemsInfo[] menu_items = new MenuItemsInfo[menu_items_temp.length];
			for (int i = 0; i < menu_items_temp.length; i++) {
				menu_items[i] = menu_items_temp[i];

			    }

			// The panel holds the inflated ListView, not the ListMenu wrapper, so the old inner
			// view is what must be removed.
			if(this._listV!=null)
				this._panel.removeView(_listV._mylistMenu);
			
			_listV=new ListMenu();
			ListViewAdapter adapter = new ListViewAdapter(_activity, menu_items,this);
			_listV.setAdapter(adapter);
			
			if(headerLayout!=null)
				this._panel.removeView(headerLayout);
			// These three layout ids get a white panel background, matching the white used for
			// them in ListMenu and in the rows of ListViewAdapter.
			if(_composite.GetLayout().getId()== 12000797 || _composite.GetLayout().getId()== 12001670
					|| _composite.GetLayout().getId()== 12000612)
					this._panel.getFieldManager().setBackgroundColor(Color.WHITE);
			_panel.add(_listV._mylistMenu);

			// Assumes the panel's field manager is a LinearLayout; a different type throws here
			// and the outer catch ends the build. TOP gravity pins a short list to the top of the
			// panel.
			LinearLayout ll = (LinearLayout)_panel.getFieldManager();
			ll.setGravity(Gravity.TOP);
			
			// Passes the visible count from the first pass, which equals the adapter's row count,
			// so the list is sized to show every row.
			reDrawListView(intvisibility);
		} catch (Exception e) {
		}
	
	
	}

	/**
	 * Wrapper whose constructor inflates the real ListView from the listmenu layout. Callers add
	 * _mylistMenu to the panel, and setAdapter forwards the adapter to that inflated view.
	 */
	class ListMenu extends ListView{

		ListView _mylistMenu = null;
		ListMenu()
		{
			super(_activity);
			LayoutInflater inflater = (LayoutInflater) _activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			_mylistMenu = (ListView) inflater.inflate(ADDConstants.CustomR.layout.listmenu(), null);
			// The inflated list is disabled; each row's tap handling comes from the listener that
			// ListViewAdapter.getView sets on the row's inner layout.
			_mylistMenu.setEnabled(false);
			// Uses the same three-id white rule as createVerticalMenu. Every other layout uses the
			// theme color GRID_BG.
			if(_composite.GetLayout().getId()== 12000797 || _composite.GetLayout().getId()== 12001670
					|| _composite.GetLayout().getId()== 12000612)
				_mylistMenu.setBackgroundColor(Color.WHITE);
			else 	
				_mylistMenu.setBackgroundColor(_themeColors.getColor("GRID_BG"));
		}
		public void setAdapter(ListViewAdapter theAdapter)
		{
			_mylistMenu.setAdapter(theAdapter);
		}
		@Override
		  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			  super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		  }
		
		/**
		 * On each draw, gives the current _listV full width and a height equal to the display
		 * height minus 140 dp in pixels. For example, if the display is 1920 px and
		 * getPxlFromDpi(140) returns 420, the height is 1500.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int width= ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			ViewGroup.LayoutParams vp= new ViewGroup.LayoutParams(width,height);
			height = _activity.getWindowManager().getDefaultDisplay().getHeight();
			height -= ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(140);
			vp.height=height;
			_listV.setLayoutParams(vp);
		}
		
		/**
		 * Returns false so trackball events are not consumed here.
		 */
		@Override
		public boolean onTrackballEvent(MotionEvent event) {
			return false;
		}
		
	}
	/**
	 * Returns null until createVerticalMenu has built a list; reDrawListView returns early on that
	 * null.
	 */
	public ListView getListVw()
	{
		if(_listV==null)
			return null;
		else return _listV._mylistMenu;
	}
	/**
	 * Wrapper that inflates the real GridView from the homegridmenu layout; _myGrid is the view
	 * added to the panel.
	 */
	class Grid extends GridView{

		GridView _myGrid = null;
		Grid()
		{
			super(_activity);
			LayoutInflater inflater = (LayoutInflater) _activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			_myGrid = (GridView) inflater.inflate(ADDConstants.CustomR.layout.homegridmenu(), null);
			_myGrid.setEnabled(false);
			// For dashboard id 12002367, mode 1, or mode 2 with an uploaded splash, uses the "with
			// background image" theme color; every other mode uses the conference's custom
			// dashboard color. Both fields are read here, so createGridMenu must refresh them
			// before constructing Grid.
			if(_composite.GetLayout().getId()== 12002367) {
				if((_dashboardBackgroundMode == 1) || ((_dashboardBackgroundMode == 2) && (_hasUploadedSplash))){
					_myGrid.setBackgroundColor(_themeColors.getColor("DASHBOARD_GRID_WITHBG_IMAGE_BG_COLOR"));
				}
				else{
					_myGrid.setBackgroundColor(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardCustomBackgroundColor());
				}
			}
			else if((_composite.GetLayout().getId()== 12000797) || (_composite.GetLayout().getId()== 12001670)
					|| (_composite.GetLayout().getId()== 12000612))
				_myGrid.setBackgroundColor(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardCustomBackgroundColor());
			else 	
				_myGrid.setBackgroundColor(_themeColors.getColor("GRID_BG"));
			

		}
		public void setAdapter(GridViewAdapter theAdapter)
		{
			_myGrid.setAdapter(theAdapter);
		}
		@Override
		  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			  super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		  }
		
		/**
		 * Same resize as ListMenu.onDraw, applied to _gridV: full width, and the display height
		 * minus 140 dp converted to pixels.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int width= ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			ViewGroup.LayoutParams vp= new ViewGroup.LayoutParams(width,height);
			height = _activity.getWindowManager().getDefaultDisplay().getHeight();
			height -= ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(140);
			vp.height=height;
			_gridV.setLayoutParams(vp);
		}
		/**
		 * The empty override means the wrapper positions no children of its own. The inflated
		 * _myGrid is what appears on screen.
		 */
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
		}
		
		@Override
		public boolean onTrackballEvent(MotionEvent event) {
			return false;
		}
		
	}
	/**
	 * Returns null until createGridMenu has built a grid; reDrawGridView returns early on that
	 * null.
	 */
	public GridView getGridVw() {
		if (null==_gridV)
			return null;
		else return _gridV._myGrid;
	}
	
	LinearLayout headerLayout;
	/**
	 * Refreshed from global config key "2321" only when the layout id is 12002367. A value that is
	 * missing or not an integer prints a stack trace and resets it to 0. In the code below, mode 1
	 * adds the "splash" image and mode 2 adds an uploaded splash when one exists.
	 */
	int _dashboardBackgroundMode = 0;
	/**
	 * Set only in mode 2, from the return value of hasAdminUploadedSplash. Grid, the grid adapter
	 * and createGridMenu treat mode 2 like mode 1 only when this flag is true.
	 */
	boolean _hasUploadedSplash = false;
	/**
	 * The three splash slots are filled in order from the array that hasAdminUploadedSplash fills.
	 * In mode 2, splash3 is used in portrait and splash2 in landscape.
	 */
	String splash1 = null;
	String splash2 = null;
	String splash3 = null;
	
	
	@Override
	public void createGridMenu(Vector gridMenuItems, int[] menuItemDims) 
	{
		try{
			String userId = Integer.toString(Application.getUserId(_composite.GetLayout().getEventId()));
			int intvisibility = 0;

			for (int a = 0; a < gridMenuItems.size(); a++) {
				MenuCellItem cellItem = (MenuCellItem) gridMenuItems.elementAt(a);
				if (cellItem._expressionSql != null && cellItem._expressionSql.length() > 0) {
					cellItem._expressionSql = Utilities.replace(cellItem._expressionSql, "@ctx", userId);
					String retval = Utilities.getValuefromInstanceData(StoreMgr.FilterResultStore.GetRowsForRawSQL(cellItem._expressionSql, null, _composite.GetLayout().getEventId()), 0, 0, "0");
					if (retval == null || !retval.equals("1")) {
						cellItem._cellVisible = false;
					}
				}
				// If cell visible then increment count for Array

				if (cellItem._cellVisible) {
					// Skip the item once the event is over and the app is disabled.
					if (Application.IsEventOver() && Application.IsAppDisabled()) {
						continue;
					}

					intvisibility++;
				}
			}
			MenuItemsInfo[] menu_items = new MenuItemsInfo[intvisibility];

			int icount = 0;
			for (int i = 0; i < gridMenuItems.size(); i++) {
				MenuCellItem cellItem = (MenuCellItem) gridMenuItems.elementAt(i);

				// If cell is not visible, skip to next cell
				if (cellItem._cellVisible == false) {
					continue;
				}
				if (Application.IsEventOver() && Application.IsAppDisabled()) {
					continue;
				}

				MenuItemsInfo menuitems = new MenuItemsInfo();
				menuitems.AddItemId(Integer.toString(cellItem._itemId));
				menuitems.AddItemData(cellItem._itemData);
				menuitems.AddTitle(cellItem._itemName);
				menuitems.AddImage(cellItem._image);
				menuitems._itemType = cellItem._itemType;
				menuitems.AddImagePath(cellItem._imagePath);
				menuitems.AddIsDummy(false);

				if (cellItem._countSql == null) {
					menuitems.AddCount("0");
				} else {
					cellItem._countSql = Utilities.replace(cellItem._countSql, "@ctx", userId);
					int totalCount = Application.getTheNM(_composite.GetLayout().getEventId()).fetchCountsCached(cellItem._countSql);
					menuitems.AddCount(Integer.toString(totalCount));
				}

				// For the activity-wall notification count SQL, a count of exactly "1" is replaced
				// by "*". The grid adapter shows "*" through its own badge branch; other counts
				// keep their numeric text.
				if (cellItem._countSql != null) {
					if (cellItem._countSql.equals(ConstantString.Misc.ACTIVITY_WALL_NOTIFICATION)) {
						if (menuitems.getCount().equals("1")) {
							menuitems.AddCount("*");
						}
					}
				}

				menu_items[icount] = menuitems;
				icount++;
			}
			// Finding the grid size to fill the empty cells with dummy items
			Resources resources = _activity.getResources();
			// Padding example: with 3 columns and 7 items, 7 % 3 = 1, so extraColumns = 3 - 1 = 2
			// and the grid gets 9 cells. With 6 items the remainder is 0, so no padding is added.
			int columnnumber = resources.getInteger(ADDConstants.CustomR.integer.noOfColumns());
			int extraColumns = columnnumber - menu_items.length % columnnumber;
			if (menu_items.length % columnnumber == 0) {
				extraColumns = 0;
			}
			// Padding is applied only to the dashboard layout 12002367; every other layout shows
			// exactly the real items.
			if (_composite.GetLayout().getId() != 12002367) {
				extraColumns = 0;
			}
			int realSize = menu_items.length;
			MenuItemsInfo[] grid_items = new MenuItemsInfo[realSize + extraColumns];
			for (int i = 0; i < realSize; i++) {
				grid_items[i] = menu_items[i];
			}
			// Dummy entries go after all real items, so real tiles keep their order.
			// GridViewAdapter returns a GONE view for each dummy.
			if (extraColumns > 0) {
				for (int i = 0; i < extraColumns; i++) {
					MenuItemsInfo dummyItem = new MenuItemsInfo();
					dummyItem.AddIsDummy(true);
					grid_items[realSize] = dummyItem;
					realSize++;

				}
			}

			if(this._gridV!=null)
				this._panel.removeView(_gridV._myGrid);
			
			// Reads the background mode before Grid is created. For other layout ids the fields
			// keep their previous values, initially mode 0 and no splash.
			if(_composite.GetLayout().getId()== 12002367) {
				int backgroundMode;
				try {
					backgroundMode = Integer.parseInt(StoreMgr.getGlobalConfig(_composite.GetLayout().getEventId()).GetValue("2321"));
				} catch (Exception e) {
					e.printStackTrace();
					backgroundMode = 0;
				}
				_dashboardBackgroundMode = backgroundMode;
				if (_dashboardBackgroundMode == 2) {
					String arrUploadedSplash[] = new String[3];
					// hasAdminUploadedSplash fills the three-slot array passed in, and its boolean
					// result decides whether the mode-2 styling applies everywhere else.
					_hasUploadedSplash = _composite.GetLayout().hasAdminUploadedSplash(arrUploadedSplash);
					splash1 = arrUploadedSplash[0];
					splash2 = arrUploadedSplash[1];
					splash3 = arrUploadedSplash[2];
				}
			}
			// The Grid constructor reads _dashboardBackgroundMode and
			// _hasUploadedSplash, so it comes after they are refreshed above.
			_gridV=new Grid();
			// This object is passed as both the focus handler and the click handler, so tile taps
			// come back to onClick.
			GridViewAdapter adapter = new GridViewAdapter(this,_activity, grid_items,this);
			this._gridV.setAdapter(adapter);
			
			if(this.headerLayout!=null)
				this._panel.removeView(headerLayout);
			// Sets GRID_BG first; the dashboard branch and the three-id branch below overwrite it,
			// so the last matching assignment decides the color.
			_panel.getFieldManager().setBackgroundColor(_themeColors.getColor("GRID_BG"));
			if(_composite.GetLayout().getId()== 12002367) {
				String title = _composite.getDAOADTComposite().Composite.Name;
				int commonFrameHeaderBgColor = _themeColors.getColor("LID_COMPOSITEHEADERBG");
				int commonFrameTextColor = _themeColors.getColor("COMPOSITEHEADER_FONT_COLOR");
				int frameHdrBgImage = ADDUtil.getResource("compositeheaderbg");

				if(_composite.GetLayout().getId()== 12002367) {
					int dashboardHeaderBackgroundColor = _themeColors.getColor("DASHBOARD_COMPOSITEHEADERBG");
					int dashboardFeaderTextColor = _themeColors.getColor("DASHBOARD_COMPOSITEHEADER_FONT_COLOR");
					int dashboardBgImageForHeader = ADDUtil.getResource("dashboardcompositeheaderbg");


					 if((_dashboardBackgroundMode == 1) || ((_dashboardBackgroundMode == 2) && (_hasUploadedSplash))){

						_panel.getFieldManager().setBackgroundColor(_themeColors.getColor("DASHBOARD_GRID_WITHBG_IMAGE_BG_COLOR"));
					}
					else{
						_panel.getFieldManager().setBackgroundColor(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardCustomBackgroundColor());
					}
				}

				if(_composite.GetLayout().getId()== 12002367) {
					if((_dashboardBackgroundMode == 1)){
					}
					else if((_dashboardBackgroundMode == 2)){
						if(_hasUploadedSplash){
						}
					}
				}
			}

			if(_composite.GetLayout().getId()== 12000797
					|| _composite.GetLayout().getId()== 12001670
					|| _composite.GetLayout().getId()== 12000612){
				_panel.getFieldManager().setBackgroundColor(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardCustomBackgroundColor());
			}
			
			_panel.add(_gridV._myGrid);

			LinearLayout ll = (LinearLayout)_panel.getFieldManager();
			ll.setGravity(Gravity.TOP);
		
			// The alpha defaults to the string "0.1" only when the config lookup throws.
			// Float.parseFloat runs only when an image is added, so a non-numeric config value
			// throws there, and the outer catch skips reDrawGridView.
			if ((_composite.GetLayout().getId() == 12002367)) {
				String backgroundImageAlpha = "0.1";

				try {
					String strconfigValue = StoreMgr.getGlobalConfig(_composite.GetLayout().getEventId()).GetValue("2330");
					backgroundImageAlpha = strconfigValue;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Mode 1 adds the image named "splash" behind the body, then invalidates the body
				// layout so it is redrawn with the image.
				if (_dashboardBackgroundMode == 1) {
					_container.getmainpanel().addDashBoardBGImage("splash", Float.parseFloat(backgroundImageAlpha));
					((RelativeLayout)_container.getmainpanel().getLytBodyManager()).invalidate();
				}

				if (_dashboardBackgroundMode == 2) {
					if (_hasUploadedSplash){
						// Portrait uses splash3 and every other orientation uses splash2; the
						// orientation is read once, when the grid is built.
						int orientation = _activity.getResources().getConfiguration().orientation;
						
						if (orientation == Configuration.ORIENTATION_PORTRAIT)
							_container.getmainpanel().addDashBoardBGImage(splash3,Float.parseFloat(backgroundImageAlpha));
						else
							_container.getmainpanel().addDashBoardBGImage(splash2,Float.parseFloat(backgroundImageAlpha));
					}
				}
			}
			
			// This runs right after the grid is added, often before its children are laid out.
			// reDrawGridView then falls back to the estimated row height.
			reDrawGridView();
		}catch (Exception e) {
		}
	}

	@Override
	public void createHorizontalMenu(Vector horizontalMenuItems, int[] menuItemDims)
	{
		try {
			ADDInfo deviceInfo = (ADDInfo) Application.getTheApp().getDeviceInfo();
			LayoutInflater inflater = LayoutInflater.from(_activity);
			TabLayout.Tab selectedTab = null;
			TabLayout tabLayout = (TabLayout) inflater.inflate(R.layout.tablayout, null);
			tabLayout.setSelectedTabIndicatorHeight(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(5));
			tabLayout.setSelectedTabIndicatorColor(_themeColors.getColor("THEME_COLOR2"));
			tabLayout.setTabTextColors(_themeColors.getColor("THEME_COLOR1"), _themeColors.getColor("THEME_COLOR1"));
			tabLayout.setTabMode(TabLayout.MODE_AUTO);
			// The strip is 40 dp tall with weight 1, and the panel's managers are later fixed to
			// the same 40 dp height.
			tabLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, deviceInfo.getPxlFromDpi(40), 1.0f));
			Iterator iterator = horizontalMenuItems.iterator();
			while (iterator.hasNext()) {
				boolean isSelected = false;
				MenuCellItem cellitem = (MenuCellItem) iterator.next();
				if (!cellitem._cellVisible) {
					continue;
				}
				// The tab of the layout currently shown is the selected one
				if (Application.getTheLM().redirectOldLayout(Integer.parseInt(cellitem._itemData))
						== _composite.GetLayout().getId()) {
					isSelected = true;
				}
				TabLayout.Tab tab = tabLayout.newTab();
				tab.setText(cellitem._itemName.toUpperCase());
				tab.setTag(cellitem._itemId);
				// Adding a tab with isSelected true happens before the listener is attached and
				// while _suppressHandler is still true, so it never triggers navigation.
				tabLayout.addTab(tab, isSelected);
				if (isSelected) {
					selectedTab = tab;
				}
			}
			// When the delayed select runs on a tab that is already selected, TabLayout reports a
			// reselection, which the listener below ignores, so no navigation follows.
			if (selectedTab != null) {
				final TabLayout.Tab finalSelectedTab = selectedTab;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finalSelectedTab.select();
					}
				}, 100L);
			}
			// The listener is attached after all tabs are added, so the selections made by addTab
			// do not reach it.
			tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					// Navigates only when handling is no longer suppressed, the tab has a tag, and
					// that tag differs from the current layout id. It calls ADDApp.End on the
					// activity before notifying the Menu with the id as a string.
					if (!_suppressHandler && tab.getTag() != null
							&& _composite.GetLayout().getId() != ((Integer) tab.getTag()).intValue()) {
						ADDApp.getTheApp().End(_activity);
						((Menu) _composite).notifyMenu(((Integer) tab.getTag()).toString());
					}
				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {
				}
			});
			// Both the field manager and the root manager get a fixed 40 dp height with weight 0,
			// sizing the panel to the strip.
			_panel.add(tabLayout);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, deviceInfo.getPxlFromDpi(40), 0f);
			_panel.getFieldManager().setLayoutParams(params);
			_panel.getRootFieldManager().setLayoutParams(params);
			// Cleared only after every tab and the listener are in place, and only when no
			// exception occurred earlier in the method.
			_suppressHandler = false;
		} catch (Exception e) {
		}
	}

	@Override
	public void createMenu() {
		
	}
	/**
	 * Holds one entry as the adapters read it. _itemType is used as the view id and as getItemId,
	 * and type 17 switches the tag and the click path from item data to item id. _count starts at
	 * "0", which shows no badge.
	 */
	public class MenuItemsInfo
	{
		public void AddItemId(String str)
		{
			_itemId = str;
		}
		public void AddItemData(String str)
		{
			_itemData = str;
		}
		public void AddTitle(String str)
		{
			_title = str;
		}
		public void AddImage(String str)
		{
			_image = str;
		}
		public void AddCount(String str)
		{
			_count = str; 
		}
		public void AddImagePath(String path)
		{
			_imagePath = path;
		}
		/**
		 * Takes a boxed Boolean stored into a primitive field, so passing null throws on unboxing.
		 */
		public void AddIsDummy(Boolean value)
		{
			_isDummy=value;
		}
		
		public String GetItemID()
		{
			return _itemId;
		}
		public String GetItemData()
		{
			return _itemData;
		}
		public String GetTitle()
		{
			return _title;
		}
		public String GetImage()
		{
			return _image;
		}
		public String getCount()
		{
			return _count;
		}
		public String getImagePath()
		{
			return _imagePath;
		}
		public Boolean getIsDummy()
		{
			return _isDummy;
		}
		private String _itemId;
		private String _itemData;
		private int _itemType;
		private String _title;
		private String _image;
		private String _count="0";
		private String _imagePath;
		private boolean _isDummy;
	}

    /**
     * Builds the tile views of the grid. It inflates a new gridmenulayout view on each getView
     * call and does not use convertView, so each call styles a view from scratch.
     */
    public class GridViewAdapter extends BaseAdapter {
		private Context _mContext;
        private MenuItemsInfo[] _items;
        private LayoutInflater _inflater;
        private View.OnClickListener _clickHandler;
        private View.OnFocusChangeListener _focusChangeHandler;
        private int _rowHeight=0;
        private GradientDrawable bottomGradientBG;

        public GridViewAdapter(View.OnFocusChangeListener focusChangeHandler,Context context, MenuItemsInfo[] items, View.OnClickListener clickHandler) 
        {
            _mContext = context;
            _items=items;
            _clickHandler=clickHandler;
            _focusChangeHandler=focusChangeHandler;
            _inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            // Computed once from the full item count, dummies included, so padding cells count
            // toward the number of rows.
            _rowHeight=getRowHeight(_items.length);
			// One rounded drawable with a 7 dp radius, colored with the conference's tile color.
			// The same instance is set as the background of every dashboard tile from this
			// adapter.
			bottomGradientBG=new GradientDrawable();
			float px=((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(7);
			bottomGradientBG.setCornerRadius(px);
			bottomGradientBG.setColor(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardMenuItemTileBGColor());
        }
        
        @Override
        public int getCount() {
            return _items==null?0:_items.length;
        }

        @Override
        public Object getItem(int position) {

            return _items[position];
        }
        
        @Override
        public long getItemId(int position) {
            // Returns the item type rather than the position; ListViewAdapter does the same.
            return _items[position]._itemType;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	View view = _inflater.inflate( ADDConstants.CustomR.layout.gridmenulayout(), null );
        	final MenuItemsInfo menu_item=_items[position];

        	// Null and dummy padding cells are returned as GONE, with no click or focus
        	// handling.
        	if (menu_item == null || menu_item.getIsDummy()) {
        		view.setVisibility(View.GONE);
        		return view;
        	} else {
        		ADDCircularView circularView = (ADDCircularView)view.findViewById(ADDConstants.CustomR.id.ItemLayout());
        		circularView.setPos(-1);
        		if (!menu_item.getIsDummy()) {
        			try {
        				View innerItem = view.findViewById(ADDConstants.CustomR.id.gridViewItem());
        				innerItem.setBackgroundColor(Color.TRANSPARENT);
        				ImageView image = (ImageView) view.findViewById(ADDConstants.CustomR.id.menuItemImage());
        				LinearLayout itemInnerLayout = (LinearLayout) view.findViewById(ADDConstants.CustomR.id.ItemInnerLayout());
        				// Icons are tinted with the conference's icon fill color for the dashboard
        				// id and for 12000797; other layouts keep the icon's own colors.
        				if (_composite.GetLayout().getId() == 12002367){
        					image.setColorFilter(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardMenuIconFillColor());
        					if((_dashboardBackgroundMode == 1)
                                    || ((_dashboardBackgroundMode == 2) && (_hasUploadedSplash))){
        						image.setColorFilter(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardMenuIconFillColor());
        					}
        				}
        				if (_composite.GetLayout().getId() == 12000797){
        					image.setColorFilter(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardMenuIconFillColor());
        				}
					                    
					    // A non-empty image path loads the image asynchronously. The Cookie
					    // carries the ImageView as its second context, so the callback can find
					    // the view; null or empty bytes leave the view unchanged. Without a path,
					    // the icon is the drawable resource named by GetImage.
					    if((menu_item.getImagePath() !=null) && (menu_item.getImagePath().length() > 0))
                		{
                    		ImageMgr.getImage(new Cookie("GET_IMAGE", "", image,_composite.GetLayout().getEventId()), menu_item.getImagePath(), new INotify() 
                    		{
                    			@Override
                	  			public void Notify(ExecutionContext context, Response response) 
                	  			{
                	  				ImageView imageView =  (ImageView)((Cookie)context.getCookie()).getContext2();
                	  				if(response.getError().getErrorCode() == 0 && response != null)
                	  				{
                	  					byte[] array = (byte[]) response.getRetObject();
                	  					if (array != null && array.length != 0){
			                  	  			Bitmap bitmap = BitmapFactory.decodeByteArray( array, 0, array.length);
			                  	  			Drawable drawable = new BitmapDrawable(bitmap);
			                  	  			imageView.setImageDrawable(drawable);
			                  	  			imageView.invalidate();
			                  	  		}
                	  				}
                	  			}
                	  		});
                	  		
                  		}else
                  		{
                  			image.setImageResource(ADDUtil.getResource(menu_item.GetImage()));
                  		}
                    	// On the dashboard the tap target is the inner layout with the rounded
                    	// background; elsewhere it is the image. Either way the target carries the
                    	// ItemData tag, which is the item id for type 17 and the item data
                    	// otherwise, and its view id is set to the item type, because onClick
                    	// reads both from the tapped view.
                    	if (_composite.GetLayout().getId() == 12002367){
                    		itemInnerLayout.setBackground(bottomGradientBG);
                    		if(menu_item._itemType==17)
                    		{	
                    			itemInnerLayout.setTag(ADDConstants.CustomR.id.ItemData(),menu_item.GetItemID());
                    		}else{
                    			itemInnerLayout.setTag(ADDConstants.CustomR.id.ItemData(),menu_item.GetItemData());
                    		}
                    		itemInnerLayout.setClickable(true);
                    		itemInnerLayout.setId(menu_item._itemType);
                    		itemInnerLayout.setOnClickListener(_clickHandler);
                    		if (_composite.GetLayout().getId() == 12002367)
                    			((LinearLayout)innerItem).setGravity(Gravity.CENTER);
                    	}else{
                    		if(menu_item._itemType==17)
                    		{
                    			image.setTag(ADDConstants.CustomR.id.ItemData(),menu_item.GetItemID());
                    		}else{
                    			image.setTag(ADDConstants.CustomR.id.ItemData(),menu_item.GetItemData());
                    		}
                    		image.setClickable(true);
    	                	image.setId(menu_item._itemType);
                    		image.setOnClickListener(_clickHandler);
    	                }
                    	image.setOnFocusChangeListener(_focusChangeHandler);
                    	
                        // The badge background is the menu_notification drawable with both
                        // gradient colors set to THEME_COLOR2, so it draws as a single color.
                        GradientDrawable drawable = (GradientDrawable)_activity.getResources().getDrawable(R.drawable.menu_notification);
                        drawable.setColors(new int[]{_themeColors.getColor("THEME_COLOR2"),_themeColors.getColor("THEME_COLOR2")});
                  
                          TextView notification_img = (TextView) view.findViewById(ADDConstants.CustomR.id.TextViewNotification());
                          // The "*" badge set by createGridMenu skips the numeric branch, where
                          // parsing "*" would throw.
                          if(menu_item.getCount()=="*"){
                          	notification_img.setText("*");
                          	notification_img.setTextColor(Color.BLACK);
                        	notification_img.setBackgroundColor(Color.RED);
                       		notification_img.setBackground(drawable);
                         }
                        else if((menu_item.getCount() !=null) && (menu_item.getCount().length() > 0) && (Integer.parseInt(menu_item.getCount()) > 0)){
          
                        	if(menu_item.getCount().length() == 1){
                        		notification_img.setText(" "+menu_item.getCount()+" ");
                       		}
                    		else if(menu_item.getCount().length() > 9){
                    			notification_img.setText("9+");
                    		}
                      		else{
                    			notification_img.setText(menu_item.getCount());
                   			}
                        
                    		notification_img.setTextColor(Color.BLACK);
                       		notification_img.setBackgroundColor(Color.RED);
                       		notification_img.setBackground(drawable);
                       	}
                    	else{
                        	// A count of zero or less, or an empty or null count, hides the badge.
                        	notification_img.setVisibility(View.GONE);
                      	} 
			    	} catch(Exception e) { 
					}
			    }
			    // The label is set outside the try block, so it still appears when icon or badge
			    // setup throws.
			    TextView textView = (TextView) view.findViewById(ADDConstants.CustomR.id.menuItemLabel());
                textView.setText(menu_item.GetTitle());
			    if (_composite.GetLayout().getId() == 12002367){
			    	if((_dashboardBackgroundMode == 1)
							|| ((_dashboardBackgroundMode == 2) && (_hasUploadedSplash)))
			    		textView.setTextColor(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardMenuItemTextColor());
			    	else
			    		textView.setTextColor(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId()).GetDashboardMenuItemTextColor());
				}
				else if ((_composite.GetLayout().getId() == 12000797)||(_composite.GetLayout().getId() == 12001670)
						|| (_composite.GetLayout().getId() == 12000612)) {
					textView.setTextColor(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId())
							.GetDashboardMenuItemTextColor());
				}
				else
			  		textView.setTextColor(_themeColors.getColor("GRID_TEXT"));
			    if (_composite.GetLayout().getId() == 12002367){
			    	textView.setTextSize(12);
			    }
			    else{
			    	textView.setTextSize(12);
			    }
				textView.setGravity(Gravity.CENTER);
				textView.setMinLines(2);
				textView.setMaxLines(4);
				// With a dashboard background image the label may shrink to one line and spans the
				// full width with zero margins; otherwise it keeps 2 to 4 centered lines.
				if (_composite.GetLayout().getId() == 12002367){
					if((_dashboardBackgroundMode == 1)
                            || ((_dashboardBackgroundMode == 2) && (_hasUploadedSplash))){
            			textView.setMinLines(1);
    	    			LinearLayout.LayoutParams param_constraints = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	    	        param_constraints.setMargins(0, 0, 0,0);
    	    	        textView.setLayoutParams(param_constraints);
            		}
				}
			
				if(menu_item.getIsDummy())
					textView.setVisibility(View.INVISIBLE);
				// Outside the dashboard the outer tile view is made non-clickable, leaving the
				// image as the tap target wired above.
				if(_composite.GetLayout().getId() != 12002367 ){
					view.setClickable(false);
				}
				// Dashboard tiles over a background image take the "with image" color for
				// background and paint; the three custom ids take the conference background color;
				// other layouts get only a GRID_BG background.
				if (circularView != null ) {
					
					if (_composite.GetLayout().getId() == 12002367){
						if((_dashboardBackgroundMode == 1)
                                || ((_dashboardBackgroundMode == 2) && (_hasUploadedSplash))){
							circularView.setBackgroundColor(_themeColors.getColor("DASHBOARD_GRID_WITHBG_IMAGE_BG_COLOR"));
							circularView.setPaintColor(_themeColors.getColor("DASHBOARD_GRID_WITHBG_IMAGE_BG_COLOR"));
						}
					} else if ((_composite.GetLayout().getId() == 12000797) ||(_composite.GetLayout().getId() == 12001670)
							 || (_composite.GetLayout().getId() == 12000612)) {
						circularView.setBackgroundColor(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId())
								.GetDashboardCustomBackgroundColor());
						circularView.setPaintColor(StoreMgr.getConferenceMgr(_composite.GetLayout().getEventId())
								.GetDashboardCustomBackgroundColor());
					}
					else {
						circularView.setBackgroundColor(_themeColors.getColor("GRID_BG"));
					}
                     circularView.setClipToPadding(true);
                }
			}
			// Every tile gets at least the row height from getRowHeight, which makes the rows fill
			// the space that getViewHeight reports.
			view.setMinimumHeight(_rowHeight);
			view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.MATCH_PARENT));
        	return view;
        }
	   
        
    }
    
    /**
     * Builds list rows from the listmenulayout layout, inflating a new view on each getView call.
     * Each row's inner layout carries the tag and the id that onClick reads.
     */
    public class ListViewAdapter extends BaseAdapter {
		private Context _mContext;
        private MenuItemsInfo[] _items;
        private int _rowHeight=0;
        private LayoutInflater _inflater;
        private View.OnClickListener _clickHandler;

        
        public ListViewAdapter(Context context, MenuItemsInfo[] items, View.OnClickListener clickHandler) 
        {
            _mContext = context;
            _items=items;
            _clickHandler=clickHandler;
            _inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        }

        
        @Override
        public int getCount() {
            return _items==null?0:_items.length;
        }

        @Override
        public Object getItem(int position) {

            return _items[position];
        }
        
        @Override
        public long getItemId(int position) {
            return _items[position]._itemType;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	View view = _inflater.inflate( ADDConstants.CustomR.layout.listmenulayout(), null );
        	// Menu style 2, or a menu that reports isListMenu, tints the arrow and, except for
        	// layout 12001670, the icon with LIST_MENU_ICON_COLOR.
        	int menu_Style = ((Menu) _composite).getMenuStyle();
        	LinearLayout list_item=(LinearLayout)view.findViewById(ADDConstants.CustomR.id.ListLayout());
        	
        	final MenuItemsInfo menu_item=_items[position];
        	try
			{
				ImageView image = (ImageView) view.findViewById(ADDConstants.CustomR.id.listMenuItemImage());
				ImageView rightarrow=(ImageView) view.findViewById(ADDConstants.CustomR.id.ListItemRightArrow());
				LinearLayout itemInnerLayout = (LinearLayout) view.findViewById(ADDConstants.CustomR.id.ListItem());
				if(menu_Style == 2 || ((Menu) _composite).isListMenu()
						)
				{
					if(_composite.GetLayout().getId() != 12001670)
						image.setColorFilter(_themeColors.getColor("LIST_MENU_ICON_COLOR"));
					rightarrow.setColorFilter(_themeColors.getColor("LIST_MENU_ICON_COLOR"));
				}
                
				// Uses the same asynchronous image loading as GridViewAdapter: the ImageView
				// travels in the Cookie, and a null or empty byte array leaves the icon unchanged.
				if((menu_item.getImagePath() !=null) && (menu_item.getImagePath().length() > 0))
                	{
                    		
                    		ImageMgr.getImage(new Cookie("GET_IMAGE", "", image,_composite.GetLayout().getEventId()), menu_item.getImagePath(), new INotify() 
                    		{
                    			@Override
                	  			public void Notify(ExecutionContext context, Response response) 
                	  			{
                	  				ImageView imageView =  (ImageView)((Cookie)context.getCookie()).getContext2();
                	  				if(response.getError().getErrorCode() == 0 && response != null)
                	  				{
                	  					byte[] array = (byte[]) response.getRetObject();
                	  					if (array != null && array.length != 0){
			                  	  			Bitmap bitmap = BitmapFactory.decodeByteArray( array, 0, array.length);
			                  	  			Drawable drawable = new BitmapDrawable(bitmap);
			                  	  			imageView.setImageDrawable(drawable);
			                  	  			imageView.invalidate();
			                  	  		}
                	  				}
                	  			}
                	  		});
                	  		
                  		}else
                  		{
                  			image.setImageResource(ADDUtil.getResource(menu_item.GetImage()));
                  		}
				rightarrow.setImageResource(R.drawable.right_arrow_icon_5);
            		// Type 17 rows are tagged with the item id and other rows with the item data;
            		// the view id set to the type is what sends onClick down the notifyMenu path.
            		if(menu_item._itemType==17)
            		{
            			itemInnerLayout.setTag(ADDConstants.CustomR.id.ItemData(),menu_item.GetItemID());
            		}
            		else
            			itemInnerLayout.setTag(ADDConstants.CustomR.id.ItemData(),menu_item.GetItemData());
    				itemInnerLayout.setClickable(true);
    				itemInnerLayout.setId(menu_item._itemType);
    				itemInnerLayout.setOnClickListener(_clickHandler);
    				
					TextView tv=(TextView)view.findViewById(ADDConstants.CustomR.id.TextViewNotification());
					// Unlike the grid, the list has no "9+" cap or "*" branch: "7" shows as " 7 "
					// and "123" as "123". Text that is not a number throws here, and the catch
					// leaves the badge as it was inflated.
					if((menu_item.getCount() !=null) && (menu_item.getCount().length() > 0) && (Integer.parseInt(menu_item.getCount()) > 0))
	            	{
	            		if(menu_item.getCount().length() == 1){
	                		tv.setText(" "+menu_item.getCount()+" ");
	                		}
	            		else{
	            			tv.setText(menu_item.getCount());
	                		
	            		}
	            		tv.setTextColor(Color.BLACK);
	            		tv.setBackgroundColor(Color.RED);
	            		GradientDrawable drawable = (GradientDrawable)_activity.getResources().getDrawable(R.drawable.menu_notification);
	            		drawable.setColors(new int[]{_themeColors.getColor("THEME_COLOR2"),_themeColors.getColor("THEME_COLOR2")});
	            		tv.setBackground(drawable);
	            	}
					else{
						tv.setVisibility(View.GONE);
					}
			}catch (Exception e) { 
					}
			TextView textView = (TextView) view.findViewById(ADDConstants.CustomR.id.menuItemLabel());
			textView.setText(menu_item.GetTitle());
            // Label color follows the same style test used for the icon tint; otherwise GRID_TEXT
            // is used.
            if((menu_Style == 2)  || ((Menu) _composite).isListMenu()
                    )
                textView.setTextColor(_themeColors.getColor("LIST_MENU_LABEL_COLOR"));
			else
		  		textView.setTextColor(_themeColors.getColor("GRID_TEXT"));

		    textView.setTextSize(16);
			
			textView.setGravity(android.view.Gravity.LEFT);
			textView.setMinLines(1); 
			textView.setMaxLines(2);
			
			if(_composite.GetLayout().getId() != 12002367){
				view.setClickable(false);
			}

			// Row background is white for the same three ids that createVerticalMenu whitens, and
			// GRID_BG otherwise.
			if (list_item != null ) {
				if ((_composite.GetLayout().getId() == 12000797)||(_composite.GetLayout().getId() == 12001670)
						|| (_composite.GetLayout().getId() == 12000612)){
					list_item.setBackgroundColor(Color.WHITE);
				}
				else {
					list_item.setBackgroundColor(_themeColors.getColor("GRID_BG"));
				}
                     
                }
        	
        	
        	return view;
        }
	   
        
    }

	@Override
	public void addAction(String event, String itemData, int itemType) 
	{
		
	}

	@Override
	public boolean isDirty() 
	{
		return false;
	}

	@Override
	public void setDirty(boolean fDirty) 
	{
	}

	@Override
	public String getValue(String name) 
	{
		return null;
	}

	@Override
	public void setValue(String name, String value) 
	{
	}

	@Override
	public boolean validateFields() 
	{
		return false;
	}
	

       /**
        * Bolds the title of the current tab and gives it the HMENUBG_FOCUSED background. Calling
        * UnsetTheme first and then this leaves only the current tab highlighted.
        */
       void setTheme()	
       {	
               try	
               {	
            	   TabHost tabHost = (TabHost) Menus.get("HorMenu");	
                   TabWidget tabWidget = (TabWidget) tabHost.findViewById(android.R.id.tabs);	
                   View tabView = tabWidget.getChildTabViewAt(tabHost.getCurrentTab());	
                   TextView tv = (TextView) tabView.findViewById(android.R.id.title); 	
                   tv.setTypeface(tv.getTypeface(), Typeface.BOLD);	
                   tabView.setBackgroundColor(_themeColors.getColor("HMENUBG_FOCUSED"));	
               }catch (Exception e) { 
      		}
               }
       /**
        * Resets every tab of the stored TabHost to a normal-weight title and the HMENUBG
        * background; any exception ends the loop silently.
        */
       void UnsetTheme()	
       {	
               try	
               {	
            	   TabHost tabHost = (TabHost) Menus.get("HorMenu");	
                   TabWidget tabWidget = (TabWidget) tabHost.findViewById(android.R.id.tabs);	
                           
                   for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
                   {
	                   View tabView = tabWidget.getChildTabViewAt(i);
	                   TextView tv = (TextView) tabView.findViewById(android.R.id.title); 	
	                   tv.setTypeface(tv.getTypeface(), Typeface.NORMAL);	
	                   tabView.setBackgroundColor(_themeColors.getColor("HMENUBG"));	
                   }
               }catch (Exception e) { 
         		}
               }
	
 		/**
 		 * Dims an ImageView to alpha 50 of 255 through the int form of setAlpha; other view types
 		 * are left unchanged.
 		 */
 		void setstyles(View view,Boolean pressed)
	   	{
	   	    if(view instanceof ImageView)
	   	    {
	   	    	ImageView image=(ImageView)view;
	   	    	image.setAlpha(50);
	   	    }
	   	}
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}
		/**
		 * Looks for an ImageView, either the tapped view itself or the first ImageView found among
		 * the children of the tapped view's ViewGroup children. If none is found, the tap does
		 * nothing. The tag and the id are read from the tapped view, not from the image found.
		 */
		@Override
		public void onClick(View v) {
			View view=null;
		    String itemData=null;
		    int itemType=0;
		    if (v instanceof ViewGroup)
		    {
		        final ViewGroup theContainer = (ViewGroup)v;
		             boolean found=false;
		        int  countchild=theContainer.getChildCount();
		        if(countchild>0)
		        {
			        for (int i = 0; i<countchild; ++i) 
			        {
			            View childView = theContainer.getChildAt(i);
			               
			           if (childView instanceof ViewGroup)
			           {
			           	
			           		ViewGroup child = (ViewGroup) childView;
			           		
			           		int count=child.getChildCount();
			           		
			           		for(int k=0;k<count;k++)
			           		{
			           			View grandChild=child.getChildAt(k);
			           			if(grandChild instanceof ImageView)
			           			{
			           				found=true;
			           				view=grandChild;
			           				break;
			           			}
			           			
			           		}
			           	}
			           
			            if(found)
			            	break;
			        }
			        
		        }
		       
		    }
		    else if(v instanceof ImageView)
		    {
		       view=v;
		    }
		    if(view==null)
		    	return;
		    else{
		    setstyles(view,true);
		   
			itemData = (String) v.getTag(ADDConstants.CustomR.id.ItemData());
			
			itemType=v.getId();
			
			
			// Type 17 passes the tag, which the adapters set to the item id, to notifyMenu. Any
			// other type treats the tag as a link for MediaIntent, and any exception there falls
			// back to launchBrowser with the same text.
			if (itemType == 17) {
				((Menu) _composite).notifyMenu(itemData);
			}else
			{
				Context context = ADDApp.getTheApp().getActivity().getApplicationContext();
				try {
					MediaIntent(context, itemData);
				} catch (Exception e) {
					Application.getTheApp().GetDeviceFactory().GetUtil().launchBrowser(itemData);
				}
			}
			
		    }
			view.invalidate();
			
		}
		
		/**
		 * The first branch whose substring appears in itemData wins, so a link containing two of
		 * the tested words follows the earlier branch. In each app branch, getApplicationInfo
		 * throws when the named package is absent; the catch then opens the link in the browser.
		 * The first branch and the final fallback use launchUrlInBrowser, and the others use
		 * launchBrowser.
		 */
		public static void MediaIntent(Context ctx,String itemData)
		{
			Intent intent;
			Uri uri; 
			PackageManager pm = ctx.getPackageManager();
			
			uri = Uri.parse(itemData); 
		    if(itemData.contains("facebook"))
		    {
		    	try{
		    		ApplicationInfo packageInfo = pm.getApplicationInfo("com.facebook.katana" , 0);	
		    		if(packageInfo.enabled){
		    			uri = Uri.parse("fb://facewebmodal/f?href="+itemData);
		    			intent = new Intent(Intent.ACTION_VIEW, uri);
			    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			    		ctx.startActivity(intent);
		    		}else
		    		{
		    			Application.getTheApp().GetDeviceFactory().GetUtil().launchUrlInBrowser(itemData);
		    		}
		    	}catch (Exception e) {
		    		Application.getTheApp().GetDeviceFactory().GetUtil().launchUrlInBrowser(itemData);
		    	}
		    }
		    else if(itemData.contains("twitter"))
		    {
		    	try{
		    		ApplicationInfo packageInfo = pm.getApplicationInfo("com.twitter.android" , 0);
		    		String name = itemData.substring(itemData.lastIndexOf('/')+1);
		    		if(packageInfo.enabled && !name.isEmpty()){
		    			// A link that contains "hashtag" becomes a search for the name; any other
		    			// link opens the user profile with that screen name.
		    			if(itemData.contains("hashtag")){
		    				uri = Uri.parse("twitter://search?query="+name);
		    			}
		    			else{
		    				uri = Uri.parse("twitter://user?screen_name="+name);
		    			}
		    			intent = new Intent(Intent.ACTION_VIEW, uri);
			    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			    		ctx.startActivity(intent);
		    		}else
		    		{
		    			Application.getTheApp().GetDeviceFactory().GetUtil().launchBrowser(itemData);
		    		}
		    	}catch (Exception e) {
		    		Application.getTheApp().GetDeviceFactory().GetUtil().launchBrowser(itemData);
		    	}
		    }
		    else if(itemData.contains("instagram"))
		    {
		    	try{
		    		ApplicationInfo packageInfo = pm.getApplicationInfo("com.instagram.android" , 0);
		    		String name = itemData.substring(itemData.indexOf("com/")+4);
		    		if(packageInfo.enabled && !name.isEmpty()){
		    			uri = Uri.parse("http://instagram.com/_u/"+name);
		    			intent = new Intent(Intent.ACTION_VIEW, uri);
		    			intent.setPackage("com.instagram.android");
		    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		    			ctx.startActivity(intent);
		    		}else
		    		{
		    			Application.getTheApp().GetDeviceFactory().GetUtil().launchBrowser(itemData);
		    		}
		    	}catch (Exception e) {
		    		Application.getTheApp().GetDeviceFactory().GetUtil().launchBrowser(itemData);
		    	}
		    }
		    else if(itemData.contains("snapchat"))
		    {
		    	try{
		    		ApplicationInfo packageInfo = pm.getApplicationInfo("com.snapchat.android" , 0);
		    		if(packageInfo.enabled){
		    			uri = Uri.parse(itemData);
		    			intent = new Intent(Intent.ACTION_VIEW, uri);
		    			intent.setPackage("com.snapchat.android");
		    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		    			ctx.startActivity(intent);
		    		}else{
		    			Application.getTheApp().GetDeviceFactory().GetUtil().launchBrowser(itemData);
		    		}
		    	}catch (Exception e) {
		    		Application.getTheApp().GetDeviceFactory().GetUtil().launchBrowser(itemData);
		    	}
		    	
		    }
			 else if(itemData.contains("youtube")){
					try{
						ApplicationInfo packageInfo = pm.getApplicationInfo("com.google.android.youtube" , 0);
						if(packageInfo.enabled){
							uri = Uri.parse(itemData);
							intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.setPackage("com.google.android.youtube");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
							ctx.startActivity(intent);
						}
						else
						{
							Application.getTheApp().GetDeviceFactory().GetUtil().launchBrowser(itemData);
						}
			    		}catch (Exception e) {
			    			Application.getTheApp().GetDeviceFactory().GetUtil().launchBrowser(itemData);
			    		}
					} 
		    
			    else if(itemData.contains("ZENDESKCHAT")){
			    	Application.getTheApp().GetDeviceFactory().GetUtil().launchZendeskChat();
			    }
			    else {
			    	Application.getTheApp().GetDeviceFactory().GetUtil().launchUrlInBrowser(itemData);
			}
		}

		public void onContextMenuClick(String itemData)
		{
			((Menu) _composite).notifyMenu(itemData);
		}

		/**
		 * Returns the screen height minus a dp reserve that is converted once. The reserve is 125
		 * dp, or 165 dp when the event has a sponsor that is not on top and the layout does not
		 * skip ads. For example, on a 1920 px screen where 165 dp is 495 px, the result is 1425.
		 */
		public int getViewHeight() {
			int eventId = _composite.GetLayout().getEventId();
			int topSponsor =0;
			if (Application.eventHasSponsor(eventId) 
					&& !Application.getTheConM(eventId).GetSponsorOnTop()
					&& !_composite.GetLayout().isSkipAdd()) {
				topSponsor = 40;
			}

			int screenHeight = _activity.getWindowManager().getDefaultDisplay().getHeight();
			int appHeaderHt= 0;
			int viewheight = 0;

			topSponsor += 100;
			viewheight = topSponsor;
			viewheight +=appHeaderHt;
			viewheight +=25;// buffer
			viewheight = screenHeight-((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(viewheight);
			
			return viewheight;
		}

		/**
		 * Reads the grid's requested horizontal spacing. reDrawGridView adds it to each row's
		 * height, and it requires _gridV to exist, which that caller checks first.
		 */
		public int gridLineHeight(){
			return _gridV._myGrid.getRequestedHorizontalSpacing();
		}
		
		/**
		 * Rows are the item count divided by the column count, rounded up. The total is rows times
		 * 105 dp, raised to getViewHeight when smaller, then split evenly. For example, 7 items in
		 * 3 columns give 3 rows; if 315 px is below a view height of 1425, each row is 475. With
		 * zero items the float division by zero gives infinity, and Math.round returns
		 * Integer.MAX_VALUE.
		 */
		public int getRowHeight(int itemCount)
		{
			Resources resources = _activity.getResources();
			int columnnumber = resources.getInteger(ADDConstants.CustomR.integer.noOfColumns());
			int numberOfRows=itemCount/columnnumber;
			if(itemCount%columnnumber!=0)
				numberOfRows+=1;
			int totalheight=numberOfRows*((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(105);
			if(totalheight<getViewHeight())
				{
					totalheight=getViewHeight();
				}
			int cellheight=Math.round(totalheight/(float)numberOfRows);
			return cellheight;
		
		}
		/**
		 * Sizes the list to show every row: the item count times 63 dp, plus 40 raw pixels. For
		 * example, 5 items at 189 px each give 985. It then sets weight 1 on the grandparent's
		 * LinearLayout params; a different layout type throws, and the catch ignores it.
		 */
		public void reDrawListView(int actualnoofvisibleItem){
			try{
				ListView mListView = getListVw();	
				if(mListView == null)
					return;
			
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1f);
				int extraHeight= 40;
				int itemHeight=((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(63);
				params.height =  itemHeight*actualnoofvisibleItem + extraHeight;
				mListView.setLayoutParams(params);
				LinearLayout.LayoutParams gridViewParams = (LinearLayout.LayoutParams) ((LinearLayout)mListView.getParent().getParent()).getLayoutParams();
				gridViewParams.weight = 1.0f;
			}catch(Exception e)
			{
				
			}
		}

		/**
		 * Sums the height of the first child of each row plus 25 px. Right after the grid is
		 * added, the children are usually not laid out, so the total is 0 and the estimate is
		 * used: rows times (getRowHeight plus spacing). For example, 3 rows at 475 px with 10 px
		 * spacing give 1455. Any exception is caught and ignored.
		 */
		public void reDrawGridView(){
			try {

				GridView mGridView = getGridVw();
				if (mGridView == null) {
					return;
				}

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f);

				int actualHeight = _activity.getWindowManager().getDefaultDisplay().getHeight();
				int tabHeader = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(140);
				actualHeight -= tabHeader;
				int totalheight = 0;
				Resources resources = _activity.getResources();
				int columnnumber = resources.getInteger(ADDConstants.CustomR.integer.noOfColumns());

				// Stepping by the column count visits one child per row, assuming the tiles in a
				// row share the height of the first one.
				for (int i = 0; i < mGridView.getChildCount(); i = i+columnnumber) {
					int height = mGridView.getChildAt(i).getHeight() ;
					totalheight = totalheight + height + 25;
				}
				if (totalheight == 0) {
					int actualnoofvisibleitem = mGridView.getAdapter().getCount();
					int numberOfRows = actualnoofvisibleitem / columnnumber;
					if (actualnoofvisibleitem % columnnumber != 0)
						numberOfRows += 1;
					totalheight = numberOfRows * (getRowHeight(actualnoofvisibleitem) + gridLineHeight());
				}

				if (totalheight < actualHeight) {
					int marginValue = (actualHeight - totalheight) / 8;
				}

				// The grid gets the computed height with weight 0 and a 20 px top margin; on the
				// dashboard, the grandparent is given weight 1 so it takes the remaining space.
				params.height = totalheight;
				params.topMargin = 20;
				mGridView.setLayoutParams(params);

				if (_composite.GetLayout().getId() == 12002367) {
					LinearLayout.LayoutParams gridViewParams = (LinearLayout.LayoutParams)((LinearLayout) mGridView.getParent().getParent()).getLayoutParams();
					gridViewParams.weight = 1.0f;
				}
				if (totalheight < actualHeight) {
					int marginValue = (actualHeight - totalheight) / (mGridView.getChildCount() * 2);
					for (int i = 0; i < mGridView.getChildCount(); i++) {

					}
				}
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}
