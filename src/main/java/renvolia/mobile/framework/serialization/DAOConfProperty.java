/*
 * Bundles one configured property's id, selection and visibility flags, order, label, list alias,
 * section and icon, each read back through its own getter.
 */
package renvolia.mobile.framework.serialization;

/**
 * Immutable holder for one configured property, set once through the constructor.
 */
public class DAOConfProperty
{
    /**
     * Fields are package-private and not final; nothing in this class writes them after the
     * constructor.
     */
    int _propertyId;
    boolean _selected;
    int _order;
    String _label;
    String _listAlias;
    boolean _visible;
    String _section;
    String _icon;

    public DAOConfProperty(int propertyId, boolean selected, int order, String label, String listAlias, boolean visible, String section, String icon)
    {
        this._propertyId = propertyId;
        this._selected = selected;
        this._order = order;
        this._label = label;
        this._listAlias = listAlias;
        this._visible = visible;
        this._section = section;
        this._icon = icon;
    }

    public int getPropertyId()
    {
        return _propertyId;
    }

    public boolean isSelected()
    {
        return _selected;
    }

    public int getOrder()
    {
        return _order;
    }

    public String getLabel()
    {
        return _label;
    }

    public String getListAlias()
    {
        return _listAlias;
    }

    public boolean isVisible()
    {
        return _visible;
    }

    public String getSection()
    {
        return _section;
    }

    public String getIcon()
    {
        return _icon;
    }
}
