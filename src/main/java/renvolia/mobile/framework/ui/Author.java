package renvolia.mobile.framework.ui;

/**
 * A session author whose questions a survey repeats.
 */
public class Author
{
	public int objectType;
	public int instanceId;
	public String name;

	public Author(int objectType, int instanceId, String name)
	{
		// The constructor keeps the three values as given.
		this.objectType = objectType;
		this.instanceId = instanceId;
		this.name = name;
	}
}
