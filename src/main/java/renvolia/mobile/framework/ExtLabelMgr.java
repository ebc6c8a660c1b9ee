package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;

/**
 * The event's own labels (table Label: cCategory, cId, cKey, cValue): captions that replace the
 * default ones (by category and id), and the values of the <KEY> tokens in names and messages
 * (by cKey).
 */
public class ExtLabelMgr
{
	private int _eventId;

	public ExtLabelMgr(int eventId)
	{
		_eventId = eventId;
	}

	private String label(int category, int id)
	{
		DAOInstanceData rows = StoreMgr.getDevStore(_eventId).getRowsForRawSQL(
				"SELECT cValue FROM Label WHERE cCategory = ? AND cId = ?",
				new String[] { Integer.toString(category), Integer.toString(id) });
		return Utilities.getValuefromInstanceData(rows, 0, 0, null);
	}

	public boolean HasString(int category, int id, String defaultValue)
	{
		// True only when a row with a non-null value exists for this category and id.
		return label(category, id) != null;
	}

	public String GetString(int category, int id, String defaultValue)
	{
		String value = label(category, id);
		// No row, or a null value, gives the caller's default.
		return value == null ? defaultValue : value;
	}

	/** Replaces each <KEY> token of the text that a label's cKey names with its value. */
	public String GetCompositeString(String text)
	{
		if (text == null)
			return text;
		StringBuffer out = new StringBuffer();
		int from = 0;
		while (true)
		{
			// A token runs from '<' to the next '>'. E.g. "Hi <NAME>!" with a label NAME = "Ann"
			// gives "Hi Ann!".
			int start = text.indexOf('<', from);
			int end = start < 0 ? -1 : text.indexOf('>', start + 1);
			// Text from an unclosed '<' onward is copied unchanged.
			if (end < 0)
				break;
			String key = text.substring(start + 1, end);
			String value = null;
			if (key.length() > 0)
				value = Utilities.getValuefromInstanceData(StoreMgr.getDevStore(_eventId).getRowsForRawSQL(
						"SELECT cValue FROM Label WHERE cKey = ?", new String[] { key }), 0, 0, null);
			// An empty "<>" or a key with no label is kept as written, brackets included.
			out.append(text.substring(from, start)).append(value == null ? text.substring(start, end + 1) : value);
			// Scanning resumes after '>', so a substituted value is never scanned again.
			from = end + 1;
		}
		return out.append(text.substring(from)).toString();
	}
}
