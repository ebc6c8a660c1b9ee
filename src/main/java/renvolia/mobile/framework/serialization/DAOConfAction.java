/*
 * Keeps one configured action's ids, label, location, order and icon; order, location, label and
 * icon have getters, the three ids do not.
 */
package renvolia.mobile.framework.serialization;

/**
 * Immutable holder for one configured action, set once through the constructor.
 */
public class DAOConfAction
{
    /**
     * Fields are package-private, so classes in this package can read _action, _composite and
     * _layout directly.
     */
    int _action;
    int _composite;
    int _layout;
    String _label;
    int _location;
    int _order;
    String _icon;

    public DAOConfAction(int action, int composite, int layout, String label, int location, int order, String icon)
    {
        this._action = action;
        this._composite = composite;
        this._layout = layout;
        this._label = label;
        this._location = location;
        this._order = order;
        this._icon = icon;
    }

    public int getOrder()
    {
        return _order;
    }

    public int getLocation()
    {
        return _location;
    }

    public String getLabel()
    {
        return _label;
    }

    public String getIcon()
    {
        return _icon;
    }
}
