package renvolia.mobile.framework.ui;

/**
 * A value handed to a layout or composite: the property it stands for (-1 instance id, 2101
 * keyword, 2106 condition values, ...), the value itself and the target it was made for.
 */
public class LayoutContext
{
	/**
	 * The type is 1 for a value the target loads, or 2 for data kept for the target layout only.
	 */
	public int _type;
	public int _contextPropId;
	public Object _value;
	public int _transformPropId;
	public String _contextData;
	public int _ordinal;
}
