/*
 * Holds one menu entry: its id, key, order, label, icon, item data and target SQL text. The
 * constructor sets them once, and getters read them back; there are no setters, though the fields
 * have package access.
 */
package renvolia.mobile.framework.serialization;

public class DAOConfMenuItem
{
    int _menuId;
    String _menuItemKey;
    int _order;
    String _label;
    String _icon;
    String _itemData;
    String _targetSql;
    
    /**
     * Arguments are stored as given, with no null checks.
     */
    public DAOConfMenuItem(int menuId, String menuItemKey, int order, String label, String icon, String itemData, String targetSql)
    {
        this._menuId = menuId;
        this._menuItemKey = menuItemKey;
        this._order = order;
        this._label = label;
        this._icon = icon;
        this._itemData = itemData;
        this._targetSql = targetSql;
    }
    
    public int getMenuId()
    {
        return _menuId;
    }
    
    public String getMenuItemKey()
    {
        return _menuItemKey;
    }
    
    public int getMenuOrder()
    {
        return _order;
    }
    
    public String getLabel()
    {
        return _label;
    }
    
    public String getMenuIcon()
    {
        return _icon;
    }
    
    public String getItemData()
    {
        return _itemData;
    }
    
    public String getTargetSql()
    {
        return _targetSql;
    }
}
