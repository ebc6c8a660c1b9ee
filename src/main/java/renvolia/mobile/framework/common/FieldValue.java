package renvolia.mobile.framework.common;

/**
 * A field's id and display value, e.g. one column of a list row.
 */
public class FieldValue
{
	public String Id;
	public String Value;

	/**
	 * Both are kept as given; the fields are public and may be changed later.
	 */
	public FieldValue(String id, String value)
	{
		Id = id;
		Value = value;
	}
}
