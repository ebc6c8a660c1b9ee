package renvolia.mobile.framework.common;

/**
 * One menu entry as a device menu draws it: the cell's place and the item's name, image, target
 * and counters.
 */
public class MenuCellItem
{
	/**
	 * Fields start unset: ints 0, _cellVisible false, strings null until filled in.
	 */
	public int _cellId;
	public int _cellOrder;
	public int _cellLevel;
	public boolean _cellVisible;

	public int _itemId;
	public String _itemName;
	public String _image;
	public String _imagePath;
	public String _itemData;
	public int _itemType;
	public String _countSql;
	public String _expressionSql;
}
