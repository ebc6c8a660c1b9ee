package renvolia.mobile.framework.composite;

import java.util.Vector;

/**
 * A menu composite drawn as tabs, a list, a grid or a context (options) menu. The vectors hold
 * MenuCellItem entries.
 */
public interface IDevMenu extends IDevComposite
{
	void createHorizontalMenu(Vector items, int[] colorScheme);
	void createVerticalMenu(Vector items, int[] colorScheme);
	void createGridMenu(Vector items, int[] colorScheme);
	void createContextMenu(Vector items);
	void createMenu();
	void addAction(String event, String itemData, int itemType);
	/**
	 * Holds MenuCellItem entries, like the vectors the create methods take.
	 */
	Vector GetContextMenuItems();
}
