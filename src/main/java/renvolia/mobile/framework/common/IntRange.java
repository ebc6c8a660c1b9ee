package renvolia.mobile.framework.common;

/**
 * The allowed range of a numeric field.
 */
public class IntRange
{
	public int Min;
	public int Max;

	/**
	 * Min and Max are stored as given; nothing checks that Min <= Max.
	 */
	public IntRange(int min, int max)
	{
		Min = min;
		Max = max;
	}
}
