package renvolia.mobile.framework.common;

/**
 * One choice of an enumerated field: the stored value and the label shown for it.
 */
public class EnumOption
{
	private int _value;
	private String _label;

	public EnumOption(int value, String label)
	{
		_value = value;
		_label = label;
	}

	public int getValue()
	{
		return _value;
	}

	/**
	 * Returns the label, so a control that shows an object by toString shows the label, not the
	 * value.
	 */
	public String toString()
	{
		return _label;
	}
}
