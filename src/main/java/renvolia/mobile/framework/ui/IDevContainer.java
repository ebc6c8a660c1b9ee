package renvolia.mobile.framework.ui;

import renvolia.mobile.app.ui.ADDPanel;

/**
 * The device screen of one layout: its panels, title and header icons.
 */
public interface IDevContainer
{
	ADDPanel getmainpanel();
	void create2();
	void setTitle(String title);
	void show();
	void showHome(boolean show);
	void showSync(boolean enabled);
	void showAdvancedSearch(boolean show);
	void showGuide(boolean show);
	void showSlideMenu(boolean show);
	void showNotification(boolean hasNotifications, String image);
	void endDialog(int id);
}
