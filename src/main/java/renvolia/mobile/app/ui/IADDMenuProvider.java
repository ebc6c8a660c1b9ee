package renvolia.mobile.app.ui;

import java.util.Vector;

/**
 * A composite that supplies the activity's options menu.
 */
public interface IADDMenuProvider
{
	/** MenuCellItem entries. */
	Vector GetContextMenuItems();
	/**
	 * Receives the data of the item picked from GetContextMenuItems.
	 */
	void onContextMenuClick(String itemData);
}
