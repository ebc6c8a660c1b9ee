/*
 * Builds a menu composite from layout metadata and passes the resulting list of cell items to a
 * device menu for drawing. Render loads the component settings, caches the menu metadata in _menu,
 * then Render1 joins each menu cell to its item by id. For styles 2 and 3 with configured items,
 * Render1 replaces the layout order and visibility with the configured ones, then picks a
 * horizontal, vertical, grid or context menu from the style and list flag, requesting count
 * refreshes before vertical and grid menus. Refresh and ReCreateGridMenu repeat the build later,
 * and notifyMenu records the clicked item that getValue reads.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.ConfMenuItemMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.common.MenuCellItem;
import renvolia.mobile.framework.composite.IDevMenu;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTMenu;
import renvolia.mobile.framework.serialization.DAOConfMenuItem;
import renvolia.mobile.framework.serialization.DAOLayoutMenuCell;
import renvolia.mobile.framework.serialization.DAOLayoutMenuItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Event Menu UI
 */
public class Menu extends Composite
{
	/**
	 * Set by Render from the composite's Meta and null before that; Render1 and Refresh check it,
	 * while getMenuStyle, ReCreateGridMenu, notifyMenu and getValue dereference it directly, so
	 * they need Render to have run first.
	 */
	protected DAOADTMenu _menu;
	/**
	 * Fetched again from getDevComposite at the start of each Render1; ReCreateGridMenu draws into
	 * it without fetching, so it relies on an earlier Render1.
	 */
	protected IDevMenu _devMenu;
	/**
	 * Set only by notifyMenu on a key match and read by getValue and notifyMenu; it stays null
	 * until a match happens.
	 */
	protected DAOLayoutMenuItem _clickedMenuItem;
        
        /**
         * Raw comma-separated string read from the MenuColorScheme setting; it is parsed again by
         * GetColorScheme every time a menu is drawn.
         */
        String colorScheme = "";
        /**
         * Defaults to -1, which is also what LoadCompData stores when CountSQLFilter is absent;
         * this class only stores it and exposes it through the getter and setter.
         */
        private int MenuCountFilter = -1;
        /**
         * When true, any style other than 1 is drawn as a vertical menu, because Render1 tests the
         * vertical branch before the grid and context branches.
         */
        boolean isListMenu = false;
	/**
	 * Default Constructor
	 * 
	 */
	public Menu()
	{
		super();
	}
	
	/**
	 * Constructor
	 * 
	 */
	public Menu(Layout asLayout, LayoutCell cell, DAOADTComposite asComposite) 
	{
		super(asLayout, cell, asComposite);
	}

	/**
	 * The clone shares the same composite metadata object and gets the new layout and cell; _menu,
	 * _devMenu and the settings are not carried over and are rebuilt when the clone renders.
	 */
	public Composite Clone(Layout asLayout, LayoutCell asLayoutCell)
	{
		Menu dupComposite = new Menu();
		
		dupComposite._daoADTComposite = _daoADTComposite;
		dupComposite._layout = asLayout;
		dupComposite._layoutCell = asLayoutCell;
		return dupComposite;
	}
	
    /**
     * Uses the defaults "", -1 and false for missing settings; it runs on each Render before
     * Render1, so changed settings take effect on the next Render but not on Refresh.
     */
    @Override
    public void LoadCompData() {
        colorScheme = getCDValue("MenuColorScheme", "");
        setMenuCountFilter(getCDValue("CountSQLFilter", -1));
        isListMenu = getCDValue("ListMenu", false);
    }
    
    public boolean isListMenu(){
        return isListMenu;
    }
    
    /**
     * Parses a comma-separated color scheme into color values
     * @param scheme
     */
    public int[] GetColorScheme(String scheme)
	{
            // Returns null for an empty scheme, a scheme with no comma, or any token that fails to
            // parse, since the exception is caught and handed to RenvoliaException. For example,
            // "255,0,128" gives [255,0,128], "255" gives null, and "1,,2" gives [1,2] because
            // Split drops empty tokens.
            try
            {
                if(scheme.length() > 0 && scheme.indexOf(",") != -1)
                {
                    String delims = ",";
                    String[] tokens = Split(scheme,delims);

                    int[] colors = new int[tokens.length];
                    for(int i=0; i<tokens.length;i++){
                            colors[i] = Integer.parseInt(tokens[i]);
                        }
                        return colors;
                }
            }
            catch(Exception e)
            {
                    RenvoliaException.InnerException(e);
            }
            return null;
	}
	

	/**
	 * Method used to render composite
	 * @param contexts 
	 * 
	 */
	public void Render(java.util.Vector contexts) 
	{
            // style 4 menus are shown as a context menu only
            if(((DAOADTMenu)_daoADTComposite.Meta).Menu.Style != 4)
                super.Render(contexts);
            // Loaded here, after super.Render, so colorScheme and isListMenu are current before
            // Render1 reads them.
            LoadCompData();
            // The same Meta object that is cast for the style check above; Render1 works only from
            // this cached reference.
            _menu = (DAOADTMenu)_daoADTComposite.Meta;
            Render1();
	}

	/**
	 * Method used to get menu item name
	 * 
	 */
	private String GetItemName(DAOLayoutMenuItem menuItem, DAOLayoutMenuCell menuCell, int menuId)
	{
		// Starts from the layout item name and prefers a non-empty configured label. The chosen
		// name is then passed through the event's GetCompositeString lookup.
		String itemName = menuItem.Name;

                // The configured item is looked up by menuId, which every caller fills with the
                // data source id, together with the item key.
                DAOConfMenuItem confMenuItem = Application.getTheCM(_layout.getEventId()).getMenuItem(menuId, menuItem.ItemKey);
                if (confMenuItem != null)
                {
                    String lbl = confMenuItem.getLabel();
                    if(lbl.length() > 0)
                    {
                        itemName = lbl;
                    }
                }

	    // This check comes after the configured-label lookup, so for a SELECTEDEVENT key (any
	    // case) that label is ignored and the current event's application name is returned
	    // untranslated.
	    if(menuItem.ItemKey != null && menuItem.ItemKey.equalsIgnoreCase("SELECTEDEVENT"))
	    {
	    	//Display the selected event name instead of the Name of the composite.
	    	return Application.eventAppName(Application.getCurrentEventId());
	    }

		return Application.getTheEL(this._layout.getEventId()).GetCompositeString(itemName);
	}

	/**
	 * Method used to get menu item data
	 * 
	 */
	private String GetItemData(DAOLayoutMenuItem theMenuItem, DAOLayoutMenuCell menuCell, int menuId)
	{
		// Unlike the name, the data is not translated. Configured item data replaces the layout's
		// ItemData only when it is non-null and non-empty.
		String itemData = theMenuItem.ItemData;

                DAOConfMenuItem confMenuItem = Application.getTheCM(_layout.getEventId()).getMenuItem(menuId, theMenuItem.ItemKey);
                if (confMenuItem != null)
                {
                    String data = confMenuItem.getItemData();
                    if(data != null && data.length() > 0)
                    {
                        itemData = data;
                    }
                }

		return itemData;
	}

	/**
	 * Rendering method.
	 * This method is seperated from Render() method because when ever refresh happens from the Menu, we need to update the menu
	 * 
	 */
	public void Render1()
	{
		_devMenu = (IDevMenu)getDevComposite();
		// If there is no menu or no items, nothing is drawn and setLoadCompleted is not called.
		if(_menu != null && _menu.Items != null)
		{
		    Hashtable <String,DAOLayoutMenuItem> htItems = _menu.Items;
		    // The loops below index MenuCells by this count, so MenuCells needs at least as many
		    // entries as Items holds.
		    int iCellCount = _menu.Items.size();
		    Vector <MenuCellItem> menuItemList = new Vector<MenuCellItem>();
            Boolean hasConfItems = false;
            // Configured items come from the store first. The fixed data-source id list in
            // hasDefaultConfMenu is used only when the store returns null.
            Vector <DAOConfMenuItem> confMenuItems = StoreMgr.getConfMenuItemMgr(this._layout.getEventId()).getMenuItems(getDataSourceId());
            // A non-null result counts as configured even when the vector is empty, which leads to
            // an empty menu for styles 2 and 3.
            if (confMenuItems != null) {
                hasConfItems = true;

            }
            // When the store returned null but the data source id is on the default list, the
            // configured branch still runs with confMenuItems null, so mapForSorting stays empty
            // and the menu is drawn with no items.
            if (!hasConfItems && hasDefaultConfMenu(getDataSourceId())) {
                hasConfItems = true;
            }
            // styles 3 and 2 use the configured menu items and their order
            if ((_menu.Menu.Style == 3 || _menu.Menu.Style == 2) && hasConfItems) {
                // Keyed by the new MenuCellItem object, with its configured order as the value, so
                // sortByValue can order the items; the break below adds at most one entry per
                // cell.
                HashMap <MenuCellItem,Integer> mapForSorting = new HashMap<MenuCellItem,Integer>();
                if (confMenuItems != null) {
                    for (int iCellIndex = 0; iCellIndex < iCellCount; iCellIndex++) {
                        DAOLayoutMenuCell menuCell = _menu.Menu.MenuCells[iCellIndex];
                        DAOLayoutMenuItem menuItem = htItems.get(Integer.toString(menuCell.MenuItemId));
                        if (menuItem != null) {
                            // Item keys are compared case-insensitively and the first configured
                            // match wins. Cells whose item key has no configured entry are left
                            // out of the menu entirely.
                            for (int i = 0; i < confMenuItems.size(); i++) {
                                DAOConfMenuItem confMenuItem = confMenuItems.get(i);
                                if (menuItem.ItemKey.equalsIgnoreCase(confMenuItem.getMenuItemKey())) {

                                    MenuCellItem menuCellItem = new MenuCellItem();

                                    menuCellItem._cellId = menuCell.MenuId;
                                    // The order comes from the configuration, not from the layout
                                    // cell's Order.
                                    menuCellItem._cellOrder = confMenuItem.getMenuOrder();
                                    menuCellItem._cellLevel = menuCell.Level;
                                    // Items are visible by default here, ignoring the cell's
                                    // Visible flag; only a target SQL check can hide them.
                                    menuCellItem._cellVisible = true;

                                    menuCellItem._itemId = menuItem.Id;
                                    menuCellItem._itemName = GetItemName(menuItem, menuCell, getDataSourceId());
                                    menuCellItem._image = menuItem.Image;
                                    menuCellItem._itemData = GetItemData(menuItem, menuCell, getDataSourceId());
                                    menuCellItem._itemType = menuItem.Type;
                                    menuCellItem._countSql = menuItem.CountSql;
                                    menuCellItem._expressionSql = menuItem.ExpressionSql;

                                    String tempIcon = confMenuItem.getMenuIcon();

                                    // A non-empty configured icon goes into _imagePath, while
                                    // _image still holds the layout item's image.
                                    if(tempIcon != null && tempIcon.length() > 0)
                                    {
                                        menuCellItem._imagePath = confMenuItem.getMenuIcon();
                                    }

                                    String targetSql = confMenuItem.getTargetSql();
                                    // A null, empty or whitespace-only target SQL leaves the item
                                    // visible. Otherwise visibility is the result of the attendee
                                    // qualification check for this event.
                                    if(targetSql != null && !targetSql.trim().isEmpty())
                                    {
                                        boolean result = ConfMenuItemMgr.isQualifiedAttendeeForMenu(targetSql, this._layout.getEventId());
                                        if(result)
                                        {
                                            menuCellItem._cellVisible = true;
                                        }else
                                        {
                                            menuCellItem._cellVisible = false;
                                        }
                                    }

                                    mapForSorting.put(menuCellItem, menuCellItem._cellOrder);
                                    break;
                                }
                            }
                        }
                    }
                }
                // Orders the items by ascending configured order. For example, orders A=3, B=1,
                // C=2 give B, C, A. Equal orders keep the HashMap's iteration order, which is not
                // defined.
                Map<MenuCellItem,Integer> sortedMap = sortByValue(mapForSorting);
                for (Map.Entry<MenuCellItem, Integer> entry : sortedMap.entrySet()) {
                    MenuCellItem menuCellItem = entry.getKey();
                    menuItemList.addElement(menuCellItem);
                }

            } else
            {
                // Without configured items, or for other styles, the layout order of MenuCells is
                // kept, visibility follows the cell's Visible flag (non-zero means visible), and
                // _cellOrder is only recorded, not used to sort.
                for(int iCellIndex=0; iCellIndex<iCellCount; iCellIndex++)
                {
                    MenuCellItem menuCellItem = new MenuCellItem();
                        
                    DAOLayoutMenuCell menuCell = _menu.Menu.MenuCells[iCellIndex];
                    // Items is keyed by the decimal string of MenuItemId, so id 42 looks up "42";
                    // a cell with no matching item is skipped.
                    DAOLayoutMenuItem menuItem = htItems.get(Integer.toString(menuCell.MenuItemId));
                    if(menuItem != null){
                        menuCellItem._cellId = menuCell.MenuId;
                        menuCellItem._cellOrder = menuCell.Order;
                        menuCellItem._cellLevel = menuCell.Level;
                        menuCellItem._cellVisible = menuCell.Visible != 0? true : false;

                        menuCellItem._itemId = menuItem.Id;
                        menuCellItem._itemName = GetItemName(menuItem, menuCell, getDataSourceId());
                        menuCellItem._image = menuItem.Image;

                        menuCellItem._itemData = GetItemData(menuItem, menuCell, getDataSourceId());
                        menuCellItem._itemType = menuItem.Type;
                        menuCellItem._countSql = menuItem.CountSql;
                        menuCellItem._expressionSql = menuItem.ExpressionSql;

                        menuItemList.addElement(menuCellItem);
                    }
                }
            }

            // Style 1 is tested first, so it is always horizontal, even when isListMenu is set.
            if (_menu.Menu.Style == 1)
            {
                _devMenu.createHorizontalMenu(menuItemList,GetColorScheme(colorScheme));
            }
            else if(_menu.Menu.Style == 2 || isListMenu)
            {
                // Joins every non-null CountSql with a leading comma. For example, "a" and "b"
                // give ",a,b", and no count SQL gives "".
                String countSql = "";
                for(int i=0;i<menuItemList.size();i++)
                {
                    MenuCellItem menuItem = menuItemList.elementAt(i);
                    if(menuItem._countSql != null)
                        countSql= countSql + "," + menuItem._countSql;
                }
                // Counts are requested with this composite before the vertical menu is created.
                Application.getTheNM(this._layout.getEventId()).refreshCounts(countSql,this,this._layout.getEventId());
                _devMenu.createVerticalMenu(menuItemList,GetColorScheme(colorScheme));
            }
            else if(_menu.Menu.Style == 3 && !isListMenu)
            {
                String countSql = "";
                for(int i=0;i<menuItemList.size();i++)
                {
                    MenuCellItem menuItem = menuItemList.elementAt(i);
                    if(menuItem._countSql != null)
                        countSql= countSql + "," + menuItem._countSql;
                }
                Application.getTheNM(this._layout.getEventId()).refreshCounts(countSql,this,this._layout.getEventId());
                _devMenu.createGridMenu(menuItemList,GetColorScheme(colorScheme));
            }
            else if(_menu.Menu.Style == 4)
            {
                    // Context menus take no color scheme and trigger no count refresh.
                    _devMenu.createContextMenu(menuItemList);
            }
			// Marked complete whichever branch ran, including a style that matched no branch.
			super.setLoadCompleted();
		}
	}
        
    /**
     * Rebuilds the item list like Render1 but applies the configured order only for style 3, not
     * style 2. It skips the count refresh, reuses the existing _devMenu, does not call
     * setLoadCompleted, and draws only grid or vertical menus, so styles 1 and 4 are not redrawn
     * unless isListMenu is set.
     */
    public void ReCreateGridMenu()
    {     
    		Hashtable <String,DAOLayoutMenuItem> ht = _menu.Items;
    		int iCellCount = _menu.Items.size();
                Vector <MenuCellItem> menuItemList = new Vector<MenuCellItem>();
                Vector <DAOConfMenuItem> confMenuItems = null;
                Boolean hasConfItems= false;
                confMenuItems = StoreMgr.getConfMenuItemMgr(this._layout.getEventId()).getMenuItems(getDataSourceId());
                if(confMenuItems != null){
                    hasConfItems = true;
                }
                if(!hasConfItems && hasDefaultConfMenu(getDataSourceId())){
                    hasConfItems = true;
                }
                if(_menu.Menu.Style == 3 && hasConfItems)
                {
                    HashMap <MenuCellItem,Integer> mapForSorting = new HashMap<MenuCellItem,Integer>();
                    if(confMenuItems != null)
                    {
                        for(int iCellIndex=0; iCellIndex<iCellCount; iCellIndex++)
                        {
                            DAOLayoutMenuCell menuCell = _menu.Menu.MenuCells[iCellIndex];
                            DAOLayoutMenuItem menuItem = ht.get(Integer.toString(menuCell.MenuItemId));
                            if(menuItem != null){
                                for(int i=0;i<confMenuItems.size();i++){
                                     DAOConfMenuItem confMenuItem = confMenuItems.get(i);
                                     if(menuItem.ItemKey.equalsIgnoreCase(confMenuItem.getMenuItemKey()))
                                     {

                                        MenuCellItem menuCellItem = new MenuCellItem();

                                        menuCellItem._cellId = menuCell.MenuId;
                                        menuCellItem._cellOrder = confMenuItem.getMenuOrder();
                                        menuCellItem._cellLevel = menuCell.Level;
                                        menuCellItem._cellVisible = true;

                                        menuCellItem._itemId = menuItem.Id;
                                        menuCellItem._itemName = GetItemName(menuItem, menuCell, getDataSourceId());
                                        menuCellItem._image = menuItem.Image;
                                        menuCellItem._itemData = GetItemData(menuItem, menuCell, getDataSourceId());
                                        menuCellItem._itemType = menuItem.Type;
                                        menuCellItem._countSql = menuItem.CountSql;
                                        menuCellItem._expressionSql = menuItem.ExpressionSql;

                                        String tempIcon = confMenuItem.getMenuIcon();

                                        if(tempIcon != null && tempIcon.length() > 0)
                                        {
                                            menuCellItem._imagePath = confMenuItem.getMenuIcon();
                                        }


                                        String targetSql = confMenuItem.getTargetSql();
                                        if(targetSql != null && !targetSql.trim().isEmpty())
                                        {
                                            boolean result = ConfMenuItemMgr.isQualifiedAttendeeForMenu(targetSql,this._layout.getEventId());
                                            if(result)
                                            {
                                                menuCellItem._cellVisible = true;
                                            }else
                                            {

                                                menuCellItem._cellVisible = false;
                                            }
                                        }

                                        mapForSorting.put(menuCellItem, menuCellItem._cellOrder);
                                        break;
                                     }
                                }
                            }
                        }
                    }

                    Map<MenuCellItem,Integer> sortedMap = sortByValue(mapForSorting);

                    for (Map.Entry<MenuCellItem, Integer> entry : sortedMap.entrySet()) {
                        MenuCellItem menuCellItem = entry.getKey();
                        menuItemList.addElement(menuCellItem);
                    }
                }else
                {
                    // Bounded by Items.size(), the same bound Render1 uses, so MenuCells must have
                    // at least that many entries.
                    for(int i=0; i<_menu.Items.size(); i++)
                    {
                        MenuCellItem menuCellItem = new MenuCellItem();

                        DAOLayoutMenuCell menuCell = _menu.Menu.MenuCells[i];
                        DAOLayoutMenuItem menuItem = ht.get(Integer.toString(menuCell.MenuItemId));
                        if(menuItem != null){
                            menuCellItem._cellId = menuCell.MenuId;
                            menuCellItem._cellOrder = menuCell.Order;
                            menuCellItem._cellLevel = menuCell.Level;
                            menuCellItem._cellVisible = menuCell.Visible != 0? true : false;

                            menuCellItem._itemId = menuItem.Id;
                            menuCellItem._itemName = GetItemName(menuItem, menuCell, getDataSourceId());
                            menuCellItem._image = menuItem.Image;

                            menuCellItem._itemData = GetItemData(menuItem, menuCell, getDataSourceId());
                            menuCellItem._itemType = menuItem.Type;
                            menuCellItem._countSql = menuItem.CountSql;
                            menuCellItem._expressionSql = menuItem.ExpressionSql;

                            menuItemList.addElement(menuCellItem);
                        }
                    }
                }

                // The grid test comes first here, but because it excludes isListMenu, the outcome
                // matches Render1 for styles 2 and 3.
                if(_menu.Menu.Style == 3 && !isListMenu)
                {
                    _devMenu.createGridMenu(menuItemList,GetColorScheme(colorScheme));
                }else if(_menu.Menu.Style == 2 || isListMenu)
                {
                    _devMenu.createVerticalMenu(menuItemList,GetColorScheme(colorScheme));
                }
    }

    /**
     * Returns true only for the five data source ids listed and false for any other id; callers
     * consult it only when the store has no configured items.
     */
    Boolean hasDefaultConfMenu(int dataSourceId) {
        Boolean hasConfMenu = false;
        switch (dataSourceId) {
            case 12000151:
                hasConfMenu = true;
                break;
            case 12000180:
                hasConfMenu = true;
                break;
            case 12000227:
                hasConfMenu = true;
                break;
            case 12000228:
                hasConfMenu = true;
                break;
            case 12000332:
                hasConfMenu = true;
                break;
        }
        return hasConfMenu;
    }

	/**
	 * @param asCookie
	 */
	public void Refresh(Cookie asCookie)
	{
		// Only styles 2 and 3 are rebuilt, and the cookie is ignored. Settings are not reloaded,
		// so the values from the last Render apply.
		if (_menu != null && _menu.Items != null && (_menu.Menu.Style == 3 || _menu.Menu.Style == 2)) {
			Render1();
		}
	}

	/**
	 * @see renvolia.mobile.framework.ui.Composite#Load(renvolia.mobile.framework.Cookie, int)
	 */
	public void Load(Cookie asCookie, int instanceId)
	{
	}

	/**
	 * @see renvolia.mobile.framework.ui.Composite#Load2(renvolia.mobile.framework.Cookie, java.lang.String)
	 */
	public void Load2(Cookie asCookie, String asProperty)
	{
	}

	/**
	 * @see renvolia.mobile.framework.ui.Composite#Reset()
	 */
	public void Reset()
	{
	}

	/**
	 * @see renvolia.mobile.framework.ui.Composite#New()
	 */
	public void New()
	{
	}

	public int getMenuStyle()
	{
		// Needs Render to have set _menu.
		return _menu.Menu.Style;
	}

	/**
	 * 
	 * @see renvolia.mobile.framework.ui.Composite#getValue(java.lang.String)
	 */
	public String getValue(String asSubscribeKey)
	{
		// The "-1" key returns the clicked item's raw layout ItemData, not the configured
		// override. Key 3011 returns its item key, and 3002 returns its display name built by
		// GetItemName without a cell. Any other key gives null, and each key needs notifyMenu to
		// have set a clicked item.
		if(asSubscribeKey.equals("-1"))
			return _clickedMenuItem.ItemData;
		
		else if(asSubscribeKey.equals(Integer.toString(3011)))
			return _clickedMenuItem.ItemKey;

		else if (asSubscribeKey.equals(Integer.toString(3002)))
			return GetItemName(_clickedMenuItem, null, getDataSourceId());

		
		return null;
	}
	
	/**
	 * 
	 * @see renvolia.mobile.framework.ui.Composite#setValue(java.lang.String, java.lang.String)
	 */
	public void setValue(String asSubscribeKey, String asSubscribeValue)
	{
	}
	
	public IDevMenu getDevMenu()
	{
		return _devMenu;
	}
	
	/**
	 * Remembers the clicked menu item and notifies the layout cell
	 * @param itemKey
	 */
	public void notifyMenu(String itemKey)
	{
		// Finds the item by exact, case-sensitive key. If nothing matches, _clickedMenuItem keeps
		// its earlier value, and the notification below carries that item's data.
		Enumeration e = _menu.Items.keys();
		while(e.hasMoreElements())
		{
			String key = (e.nextElement()).toString();
			if(itemKey.equals(key))
			{
				_clickedMenuItem = (DAOLayoutMenuItem)_menu.Items.get(key);
				break;
			}
		}
		// Sends notification type 1 with key "-1", the same key getValue answers with the item
		// data, so listeners can read it back.
		this._layoutCell.Notify(1, "-1", _clickedMenuItem.ItemData, "");
	}
        
        /**
         * Each character of the delimiter string is a separator. For example, Split(",a,,b,", ",")
         * gives ["a","b"], and an empty input gives an empty array.
         */
        public static String[] Split(String strString, String strDelimiter) {
    StringBuffer token = new StringBuffer();
    Vector tokens = new Vector();
    char[] chars = strString.toCharArray();

    //Every character of strDelimiter acts as a separator; empty tokens are skipped.
    for (int i = 0; i < chars.length; i++) {
        if (strDelimiter.indexOf(chars[i]) != -1) {
            if (token.length() > 0) {
                tokens.addElement(token.toString());
                token.setLength(0);
            }
        } else {
            token.append(chars[i]);
        }
    }
    if (token.length() > 0) {
        tokens.addElement(token.toString());
    }

    int iCount = tokens.size();
    String[] strArray = new String[iCount];
    for (int i = 0; i < iCount; i++) {
        strArray[i] = (String) tokens.elementAt(i);
    }

    return strArray;
}
        /**
         * @return the MenuCountFilter
         */
        public int getMenuCountFilter() {
                return MenuCountFilter;
        }

        /**
         * @param MenuCountFilter the MenuCountFilter to set
         */
        public void setMenuCountFilter(int MenuCountFilter) {
                this.MenuCountFilter = MenuCountFilter;
        }

    /**
     * Sorts entries by ascending Integer value. Collections.sort is stable, so equal values keep
     * the input map's iteration order, and an empty map gives an empty result.
     */
    public static Map<MenuCellItem, Integer> sortByValue( Map<MenuCellItem, Integer> unsortMap) {
        List list = new LinkedList<Map.Entry<MenuCellItem, Integer>>(unsortMap.entrySet());
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((Comparable) ((Map.Entry) (o1)).getValue()).compareTo(((Map.Entry) (o2)).getValue());
            }
        });
        // A LinkedHashMap keeps insertion order, which carries the sorted order through to the
        // callers' iteration.
        Map sortedMap = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }
}
