package renvolia.mobile.framework.common;

import renvolia.mobile.framework.serialization.DAOADTGroupProperty;

/**
 * A list column: its group property, the options of an enumerated field and the event.
 */
public class FieldInfo
{
	public DAOADTGroupProperty Field;
	public EnumOption[] Options;
	public int EventId;

	/**
	 * The options array is kept, not copied, so later changes to it show through.
	 */
	public FieldInfo(DAOADTGroupProperty field, EnumOption[] options, int eventId)
	{
		Field = field;
		Options = options;
		EventId = eventId;
	}
}
