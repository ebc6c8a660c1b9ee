/*
 * Builds a right-side drawer menu from a layout's menu composite and handles taps on its rows. The
 * constructor takes the activity, drawer and main panel from the parent layout's container and
 * filters the menu cells into section items and their child items. drawSideMenuView then turns
 * those lists into views inside the drawer's ScrollView. Each row's tag holds its menu item, or
 * the string "Profile", and a ClickHandler dispatches on that tag. A REFRESH row, if one is built,
 * is remembered with its title so refreshSyncView can switch it between a spinner and its icon as
 * the main panel's sync state changes.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTMenu;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOLayoutMenuCell;
import renvolia.mobile.framework.serialization.DAOLayoutMenuItem;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.Layout;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ADDSlideMenu {
	/**
	 * Level 0 items in menu order; sectionData is parallel to it, so entry i holds the child items
	 * shown under sections.get(i). Both stay null when the layout has no menu composite.
	 */
	List<DAOLayoutMenuItem> sections;
	List<List<DAOLayoutMenuItem>> sectionData;
	LinearLayout _rootView;
	/**
	 * Spinner container, built lazily once and shared by every row builder. _syncView is the
	 * REFRESH row that holds it, and _syncText is that row's title, restored when a sync ends.
	 */
	LinearLayout _myProgress = null;
	LinearLayout _syncView = null;
	/**
	 * Mirrors the main panel's sync flag as it was last seen by a row builder or by
	 * refreshSyncView.
	 */
	boolean _syncInProgress = false;
	String _syncText = "";
	Layout _layout;
	Layout _parentLayout;
	int _eventId;
	String _userId;
	Activity _activity;
	DrawerLayout _drawerLyt;
	ADDPanel _mainPanel;
	/**
	 * Pixel width of the icon and spinner slot in each row (80 dp); progressBarHeight is the side
	 * of the square spinner holder (30 dp).
	 */
	int sectionImageWidth;
	int progressBarHeight;

	public ADDSlideMenu(Layout layout, Layout parentLayout, int eventId,
			String userId) {
		_layout = layout;
		_parentLayout = parentLayout;
		_eventId = eventId;
		_userId = userId;
		// The parent layout's container must be an ADDContainer; the activity comes from its
		// screen and is used to create every view below.
		_activity = ((ADDContainer) _parentLayout.getContainer()).screen
				.getScreenActivity();
		_drawerLyt = _parentLayout.getContainer().getmainpanel().getDrawer();
		_mainPanel = _parentLayout.getContainer().getmainpanel();
		_drawerLyt.setBackgroundColor(_mainPanel.themeColors
				.getColor("SIDE_MENU_BG_COLOR"));
		sectionImageWidth = ((ADDInfo) Application.getTheApp().getDeviceInfo())
				.getPxlFromDpi(80);
		progressBarHeight = ((ADDInfo) Application.getTheApp()
				.getDeviceInfo()).getPxlFromDpi(30);
		// Runs last because the filtering reads _userId and _eventId, which are set above.
		populateSectionDataFromLayout(_layout);
	}

	/**
	 * Reads the first composite only, and only if it is a menu composite; otherwise sections stays
	 * null and drawSideMenuView draws nothing. Cells are taken in order: a level 0 cell opens a
	 * new section and any other level is added to the most recent section; the cells under a
	 * hidden level 0 cell are hidden with it.
	 */
	private void populateSectionDataFromLayout(Layout layout) {
		DAOADTMenu layoutMenu = null;
		if (layout != null && layout.get_composite() != null
				&& layout.get_composite().length > 0) {
			DAOADTComposite comp = layout.get_composite()[0];
			// composite type 4 is the menu composite
			if (4 == comp.Composite.CompositeType) {
				layoutMenu = (DAOADTMenu) comp.Meta;
			}

		}
		if (layoutMenu != null) {
			List<DAOLayoutMenuItem> _sections = new ArrayList<DAOLayoutMenuItem>();
			List<List<DAOLayoutMenuItem>> _sectionData = new ArrayList<List<DAOLayoutMenuItem>>();
			boolean sectionShown = false;
			// Cells are visited in menu order, and that order alone decides which section a child
			// joins.
			for (DAOLayoutMenuCell menuCell : layoutMenu.Menu.MenuCells) {
				// When the event is over and the app is disabled, every cell is skipped. sections
				// then ends as an empty list rather than null, so drawSideMenuView still builds
				// the root and its spacer.
				if (Application.IsEventOver() && Application.IsAppDisabled())
					continue;
				// Items are keyed by the cell's MenuItemId written as a decimal string.
				DAOLayoutMenuItem menuItm = (DAOLayoutMenuItem) layoutMenu.Items
						.get(Integer.toString(menuCell.MenuItemId));
				boolean isPermitted = true;
				// The expression's "@ctx" is replaced with the user id, and the result is written
				// back into the item before it runs. The item is permitted only when the first
				// column of the first row reads "1"; "0" is passed as the default for a missing
				// value.
				if (menuItm.ExpressionSql != null) {
					menuItm.ExpressionSql = Utilities.replace(
							menuItm.ExpressionSql, "@ctx", _userId);
					DAOInstanceData dao = StoreMgr.FilterResultStore
							.GetRowsForRawSQL(menuItm.ExpressionSql, null,
									_eventId);
					String result = Utilities.getValuefromInstanceData(dao, 0,
							0, "0");
					if (result != null && result.equals("1")) {
						isPermitted = true;
					} else
						isPermitted = false;
				}
				// Reset before the permission check, so a denied level 0 cell leaves it false.
				// Example: cells A(0, permitted), a1(1), B(0, denied), b1(1) give sections [A] and
				// sectionData [[a1]]; b1 is dropped.
				if (0 == menuCell.Level)
					sectionShown = false;
				if (isPermitted) {
					// SWITCHEVENT is hidden in an event app, and also when exactly one event is
					// enabled and it is this one. A level 0 SWITCHEVENT skipped here has already
					// reset sectionShown, so its children are dropped too.
					if (menuItm.ItemKey.equals("SWITCHEVENT")) {
						if (Application.isEventApp())
							continue;
						HashMap<String, Integer> enabledEventMap = Application
								.getEnabledEventsInfo();
						int numberOfEnabledEvents = 0;
						int eventIdOfEnabledEvent = -1;
						// The map is read only when it has exactly four entries; otherwise the
						// counts stay 0 and -1 and the item is kept.
						if (enabledEventMap != null
								&& enabledEventMap.size() == 4) {
							numberOfEnabledEvents = enabledEventMap
									.get("numberOfEnabledEvents");
							eventIdOfEnabledEvent = enabledEventMap
									.get("eventIdOfEnabledEvent");
						}
						if (numberOfEnabledEvents == 1
								&& eventIdOfEnabledEvent == _eventId)
							continue;
					}
					if (0 == menuCell.Level) {
						_sections.add(menuItm);
						_sectionData.add(new ArrayList<DAOLayoutMenuItem>());
						sectionShown = true;
					} else if (sectionShown) {
						List<DAOLayoutMenuItem> itmSectionData = _sectionData
								.get(_sectionData.size() - 1);
						if (itmSectionData != null)
							itmSectionData.add(menuItm);
					}
				}
			}
			// Fields are assigned only after the whole loop, replacing any earlier lists.
			sections = _sections;
			sectionData = _sectionData;
		}
	}

	/**
	 * Builds the profile row at the top of _rootView. It looks up the attendee's alias and icon by
	 * user id, loads that icon asynchronously or falls back to the bundled profile.png, and
	 * attaches the row only when the user is logged in. Login is checked for the current event id,
	 * while the query runs against _eventId.
	 */
	public void showUserData() {
		int isLoggedInForEvent = Application.loggedInForEvent(Application
				.getCurrentEventId());
		int width = ((ADDInfo) Application.getTheApp().getDeviceInfo())
				.getPxlFromDpi(40);
		RoundedImageView imageView = new RoundedImageView(_activity);

		// Column order matters: index 0 (Alias) becomes fullName and index 1 (Icon) becomes
		// imageName.
		String sql = "SELECT Alias, Icon FROM Attendee WHERE Id = @ctx";
		sql = Utilities.replace(sql, "@ctx", _userId);
		DAOInstanceData daoInstanceData = StoreMgr.FilterResultStore
				.GetRowsForRawSQL(sql, null, _eventId);
		String imageName = null;
		String fullName = null;
		if (daoInstanceData != null && daoInstanceData.RecordList.size() > 0) {
			DAOInstanceData record = (DAOInstanceData) daoInstanceData.RecordList.elementAt(0);
			fullName = ((DAOPropertyData) record.DataList.elementAt(0)).Value;
			imageName = ((DAOPropertyData) record.DataList.elementAt(1)).Value;
		}
		if (imageName != null && imageName.length() > 0) {
			// The cookie carries the image view, and the callback reads it back through
			// getContext2. Bytes that arrive after the row is attached therefore update the same
			// view, which is why the callback sets its own layout params and invalidates.
			ImageMgr.getImage(
					new Cookie("GET_IMAGE", "", imageView, _eventId),
					imageName, new INotify() {
						@Override
						public void Notify(ExecutionContext context,
								Response response) {
							ImageView imageView = (ImageView) ((Cookie) context
									.getCookie()).getContext2();
							// Only a zero error code with non-empty bytes changes the view; any
							// other response leaves the image empty.
							if (response.getError().getErrorCode() == 0
									&& response != null) {
								byte[] bitmapdata = (byte[]) response
										.getRetObject();

								if (null != bitmapdata
										&& bitmapdata.length != 0) {
									Bitmap bitmap = BitmapFactory
											.decodeByteArray(bitmapdata, 0,
													bitmapdata.length);
									Drawable d = new BitmapDrawable(
											_activity.getResources(), bitmap);
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
											((ADDInfo) Application.getTheApp()
													.getDeviceInfo())
													.getPxlFromDpi(40),
											LinearLayout.LayoutParams.WRAP_CONTENT);
									lp.rightMargin = ((ADDInfo) Application
											.getTheApp().getDeviceInfo())
											.getPxlFromDpi(20);
									lp.leftMargin = ((ADDInfo) Application
											.getTheApp().getDeviceInfo())
											.getPxlFromDpi(20);
									imageView.setLayoutParams(lp);
									imageView.setAdjustViewBounds(false);
									imageView.setImageDrawable(d);
									imageView.invalidate();
								}
							}
						}
					});
		} else if ((imageName == null || imageName.length() == 0)
				&& isLoggedInForEvent == 1) {
			int resourceId = ADDUtil.getResource("profile.png");
			Drawable drawable = _activity.getResources().getDrawable(resourceId);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.rightMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo())
					.getPxlFromDpi(20);
			lp.leftMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo())
					.getPxlFromDpi(20);
			imageView.setLayoutParams(lp);
			imageView.setImageDrawable(drawable);
			imageView.setBorderWidth(7.0F);
			imageView.setBorderColor(Color.WHITE);
		}
		LinearLayout profileView = new LinearLayout(_activity);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, width);
		lp1.topMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo())
				.getPxlFromDpi(25);
		lp1.leftMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo())
				.getPxlFromDpi(5);
		profileView.setLayoutParams(lp1);

		// Overwrites any params set above with the same 40 dp width and 20 dp side margins, then
		// makes the image oval and center-cropped. A failure here is only printed and the row is
		// still built.
		try {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.rightMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo())
					.getPxlFromDpi(20);
			lp.leftMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo())
					.getPxlFromDpi(20);
			imageView.setLayoutParams(lp);
			imageView.setOval(true);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		profileView.addView(imageView);
		profileView.setBackgroundColor(_mainPanel.themeColors
				.getColor("SIDE_MENU_ITEM_BG_COLOR"));

		// The row is attached only in this branch. When the user is not logged in, the tag and
		// listener below are set on a detached view.
		if (isLoggedInForEvent == 1) {
			TextView userNameTxt = new TextView(_activity);
			LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			nameParams.gravity = Gravity.CENTER_VERTICAL;
			userNameTxt.setLayoutParams(nameParams);
			userNameTxt.setText(fullName);
			userNameTxt.setTextSize(15);
			userNameTxt.setTextColor(_mainPanel.themeColors
					.getColor("SIDE_MENU_ITEM_TEXT_COLOR"));
			profileView.addView(userNameTxt);
			_rootView.addView(profileView);
		}
		// This string tag lets ClickHandler tell the profile row from menu rows, whose tags are
		// DAOLayoutMenuItem objects.
		profileView.setTag("Profile");
		profileView.setOnClickListener(new ClickHandler());
	}

	/**
	 * One instance is created per row; it reads everything it needs from the tapped view's tag and
	 * the enclosing menu's fields.
	 */
	class ClickHandler implements View.OnClickListener {

		ClickHandler() {
		}

		@Override
		public void onClick(View view) {
			// Menu item tags are compared against the string here and fall through to the item
			// dispatch below.
			if (view.getTag().equals("Profile")) {
				try {
					// Loads the layout with this fixed id for the current event, then closes the
					// drawer and returns early, so the item dispatch is never reached for the
					// profile row.
					Application.getTheLM().Load(12000755, null, _eventId);
				} catch (RenvoliaException e) {
					e.printStackTrace();
				}
				_drawerLyt
						.closeDrawer(Gravity.RIGHT);
				return;
			}
			DAOLayoutMenuItem menuItm = (DAOLayoutMenuItem) view.getTag();
			String itemKey = menuItm.ItemKey;
			// From a master-event layout this behaves like MASTERHOME. Otherwise the stack is
			// trimmed for a return to event home before the current event's home is loaded.
			if (itemKey.equals("EVENTHOME")) {
				if(Application.getTheLM().getActiveLayout().getEventId()==Application
						.getMasterEventId()){
					Application.getTheLM().goMasterHomeAndRefresh(Application
							.getMasterEventId());
				}else{
				Application.getTheLM().manageStackForRevertToEventHome();
				Application.getTheLM().goHomeAndRefresh(Application.getCurrentEventId());
				}
			} else if (itemKey.equals("MASTERHOME")) {
				Application.getTheLM().goMasterHomeAndRefresh(
						Application.getMasterEventId());
			} else if (itemKey.equals("REFRESH")) {
				ADDSettingDialog dialog = new ADDSettingDialog(view
						.getContext());
				dialog.show();
			} else if (itemKey.equals("SWITCHEVENT")) {
				Application.switchEvent();
			} else if (itemKey.equals("LOGOUT")) {
				ErrorObject error = new ErrorObject(0, "");
				ActionRequestLocal request = new ActionRequestLocal(
						"LogoutOrSwitchUser", null, null,
						null, _eventId);
				request.LogoutOrSwitchUser(error);
			} else if (menuItm.ItemData != null && menuItm.ItemData.length() > 0) {
				// redirection to other menu screen
				int layoutId = Integer.valueOf(menuItm.ItemData);
				if (layoutId > 0) {
					try {
						Application.getTheLM().Load(layoutId, null, _eventId);
					} catch (RenvoliaException e) {
						e.printStackTrace();
					}
				}
			}
			// Reached by every branch except the profile return above, including unknown keys with
			// no data, so every such tap closes the drawer.
			_drawerLyt.closeDrawer(Gravity.RIGHT);
		}
	}

	/**
	 * Builds the whole menu view once sections are filled. A section with children gets a
	 * non-clickable header followed by its child rows, and a section with no children becomes a
	 * single tappable row through createSection. A spacer with a 25 dp bottom margin ends the
	 * list.
	 */
	public void drawSideMenuView() {

		if (sections != null) {
			_rootView = new LinearLayout(_activity);
			_rootView.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			_rootView.setLayoutParams(lp1);
			_rootView.setBackgroundColor(_mainPanel.themeColors
					.getColor("SIDE_MENU_BG_COLOR"));
			// Reduces to: an event app, or an app whose master event differs from this menu's
			// event; only then is the profile row shown.
			if (Application.isEventApp()
					|| (!Application.isEventApp() && Application.getTheApp()
							.GetDeviceFactory().GetUtil().getMasterEventId() != _eventId)
					) {
				showUserData();
			}
			LinearLayout child;
			for (int i = 0; i < sections.size(); i++) {
				List<DAOLayoutMenuItem> subSection = sectionData.get(i);
				DAOLayoutMenuItem section = sections.get(i);
				if (subSection != null && subSection.size() > 0) {
					child = createSectionHeader(section);
					_rootView.addView(child);
					createSectionChildren(subSection);
				} else {
					createSection(section);
				}
			}
			child = new LinearLayout(_activity);
			LinearLayout.LayoutParams sp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			sp1.bottomMargin = ((ADDInfo) Application.getTheApp()
					.getDeviceInfo()).getPxlFromDpi(25);
			child.setLayoutParams(sp1);
			_rootView.addView(child);
		}
		// The drawer's child at index 1 is taken to be its ScrollView. When sections is null and
		// no root was built earlier, nothing is added.
		if (_rootView != null)
			((ScrollView) _drawerLyt.getChildAt(1)).addView(_rootView);

	}

	/**
	 * Builds a tappable row for a section that has no children: 40 dp high, with a 25 dp top
	 * margin and a 5 dp left margin. A REFRESH item with an image gets [spinner, icon, text], any
	 * other item with an image gets [icon if found, text], and an item without an image gets
	 * [text].
	 */
	private void createSection(DAOLayoutMenuItem section) {
		int width = ((ADDInfo) Application.getTheApp().getDeviceInfo())
				.getPxlFromDpi(40);
		// A single spinner view is shared by this method and createSectionChildren. A view can
		// have only one parent, so only one REFRESH row can hold it.
		if (_myProgress == null) {
			_myProgress = new LinearLayout(_activity);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					sectionImageWidth,
					width);
			_myProgress.setLayoutParams(layoutParams);
			_myProgress.setGravity(Gravity.CENTER);
			LinearLayout progressHolder = new LinearLayout(_activity);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					progressBarHeight, progressBarHeight);
			lp1.gravity = Gravity.CENTER_VERTICAL;
			progressHolder.setLayoutParams(lp1);
			ProgressBar pbar = new ProgressBar(_activity, null, android.R.attr.progressBarStyleInverse);
			progressHolder.addView(pbar);
			_myProgress.addView(progressHolder);
		}

		LinearLayout rowRoot = new LinearLayout(_activity);
		rowRoot.setTag(section);
		rowRoot.setOnClickListener(new ClickHandler());
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, width);
		lp1.topMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo())
				.getPxlFromDpi(25);
		lp1.leftMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo())
				.getPxlFromDpi(5);
		rowRoot.setLayoutParams(lp1);
		rowRoot.setBackgroundColor(_mainPanel.themeColors
				.getColor("SIDE_MENU_ITEM_BG_COLOR"));
		String title = section.Name;
		String resourceName = section.Image;
		String itemKey = section.ItemKey;
		Drawable d = null;
		if (resourceName != null && resourceName.length() > 0
				&& resourceName != "") {
			// REFRESH is recognized only when the item has an image name. Its row becomes
			// _syncView with the child order refreshSyncView relies on: spinner at 0, icon at 1,
			// text at 2.
			if (itemKey.equals("REFRESH")) {
				_syncView = rowRoot;
				_syncText = title;
				rowRoot.addView(_myProgress, 0);
				int icon = ADDUtil.getResource(resourceName);
				if (icon != 0) {
					d = _activity.getResources().getDrawable(icon);
				}
				ImageView image = new ImageView(_activity);
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
						sectionImageWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				image.setLayoutParams(imageParams);
				image.setImageDrawable(d);
				// Inserting at index 2 below needs the icon at index 1, so the slot is added
				// even when the icon resource is not found.
				rowRoot.addView(image, 1);

				TextView row = new TextView(_activity);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER_VERTICAL;
				row.setLayoutParams(layoutParams);
				row.setText(title);
				row.setTextSize(15);
				row.setTextColor(_mainPanel.themeColors
						.getColor("SIDE_MENU_ITEM_TEXT_COLOR"));
				rowRoot.addView(row, 2);
				// Starts in the panel's current state. During a sync the icon is hidden, the label
				// shows "Sync In Progress" and the row ignores taps; otherwise the spinner is
				// hidden.
				if (_mainPanel.getSyncProgress()) {
					_syncInProgress = true;
					rowRoot.getChildAt(1).setVisibility(View.GONE);
					TextView rowsection = (TextView) rowRoot.getChildAt(2);
					rowsection.setText("Sync In Progress");
					rowRoot.setClickable(false);
				} else {
					_syncInProgress = false;
					rowRoot.getChildAt(0).setVisibility(View.GONE);
				}
			} else {
				// A missing resource only drops the icon; the title still follows.
				int icon = ADDUtil.getResource(resourceName);
				if (icon != 0) {
					d = _activity.getResources().getDrawable(icon);
				}
				if (d != null) {
					ImageView image = new ImageView(_activity);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							sectionImageWidth,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					image.setLayoutParams(layoutParams);
					image.setImageDrawable(d);
					rowRoot.addView(image);
				}

				TextView row = new TextView(_activity);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER_VERTICAL;
				row.setLayoutParams(layoutParams);
				row.setText(title);
				row.setTextSize(15);
				row.setTextColor(_mainPanel.themeColors
						.getColor("SIDE_MENU_ITEM_TEXT_COLOR"));
				rowRoot.addView(row);
			}
		} else {
			TextView row = new TextView(_activity);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			row.setLayoutParams(layoutParams);
			row.setText(title);
			row.setTextSize(15);
			row.setTextColor(_mainPanel.themeColors
					.getColor("SIDE_MENU_ITEM_TEXT_COLOR"));
			rowRoot.addView(row);
		}
		_rootView.addView(rowRoot);
	}

	/**
	 * Switches the REFRESH row between its syncing and idle looks. It does nothing unless the row
	 * has more than two children. Index 2 holds a
	 * plain TextView when it comes from createSection, and a RelativeLayout wrapping the TextView
	 * when it comes from createSectionChildren.
	 */
	protected void refreshSyncView() {
		// Reads the panel flag on every call. The syncing branch does not change clickability
		// here; only the row builders disable it, and the idle branch enables it again.
		if (_mainPanel.getSyncProgress()) {
			_syncInProgress = true;
			if (_syncView != null && _syncView.getChildCount() > 2) {
				_syncView.getChildAt(0).setVisibility(View.VISIBLE);
				_syncView.getChildAt(1).setVisibility(View.GONE);
			} else
				return;
			// The label's place differs by builder, so both shapes are checked; any other child at
			// index 2 keeps its text.
			if (_syncView.getChildAt(2) instanceof TextView) {
				TextView rowsection = (TextView) _syncView.getChildAt(2);
				rowsection.setText("Sync In Progress");
			} else if (_syncView.getChildAt(2) instanceof RelativeLayout) {
				RelativeLayout rowsection = (RelativeLayout) _syncView
						.getChildAt(2);
				if (rowsection.getChildAt(0) instanceof TextView)
					((TextView) rowsection.getChildAt(0))
							.setText("Sync In Progress");
			}
		} else {
			_syncInProgress = false;
			if (_syncView != null && _syncView.getChildCount() > 2) {
				_syncView.getChildAt(0).setVisibility(View.GONE);
				_syncView.getChildAt(1).setVisibility(View.VISIBLE);
			} else
				return;

			if (_syncView.getChildAt(2) instanceof TextView) {
				TextView rowsection = (TextView) _syncView.getChildAt(2);
				rowsection.setText(_syncText);
			} else if (_syncView.getChildAt(2) instanceof RelativeLayout) {
				RelativeLayout rowsection = (RelativeLayout) _syncView
						.getChildAt(2);
				if (rowsection.getChildAt(0) instanceof TextView)
					((TextView) rowsection.getChildAt(0)).setText(_syncText);
			}
			_syncView.setClickable(true);
		}
	}

	/**
	 * Builds one row per child item, without the top margin that section rows get. Each row puts
	 * its title in a RelativeLayout with a 1 dp separator along its bottom. REFRESH rows follow
	 * the same spinner, icon and text order as createSection, with the text wrapped.
	 */
	private void createSectionChildren(List<DAOLayoutMenuItem> subSection) {
		int subSectionCount = subSection.size();
		int counter = 0;
		for (DAOLayoutMenuItem row : subSection) {
			int width = ((ADDInfo) Application.getTheApp().getDeviceInfo())
					.getPxlFromDpi(40);
			Drawable d = null;
			// Same lazy spinner as createSection, so whichever REFRESH row is built first gets it.
			if (_myProgress == null) {
				_myProgress = new LinearLayout(_activity);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						sectionImageWidth, width);
				_myProgress.setLayoutParams(lp);
				_myProgress.setGravity(Gravity.CENTER);
				LinearLayout progressHolder = new LinearLayout(_activity);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
						progressBarHeight, progressBarHeight);
				lp1.gravity = Gravity.CENTER_VERTICAL;
				progressHolder.setLayoutParams(lp1);
				ProgressBar pbar = new ProgressBar(_activity, null, android.R.attr.progressBarStyleInverse);
				progressHolder.addView(pbar);
				_myProgress.addView(progressHolder);
			}
			LinearLayout rowRoot = new LinearLayout(_activity);
			rowRoot.setTag(row);
			rowRoot.setOnClickListener(new ClickHandler());
			LinearLayout.LayoutParams ph = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, width);
			ph.leftMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo())
					.getPxlFromDpi(5);
			rowRoot.setLayoutParams(ph);
			rowRoot.setBackgroundColor(_mainPanel.themeColors
					.getColor("SIDE_MENU_ITEM_BG_COLOR"));

			String title = row.Name;
			String resourceName = row.Image;
			String itemKey = row.ItemKey;
			RelativeLayout containerLayout = null;
			if (resourceName != null && resourceName.length() > 0
					&& resourceName != "") {
				if (itemKey.equals("REFRESH")) {
					_syncView = rowRoot;
					_syncText = title;
					rowRoot.addView(_myProgress, 0);
					int icon = ADDUtil.getResource(resourceName);
					if (icon != 0) {
						d = _activity.getResources().getDrawable(icon);
					}
					ImageView image = new ImageView(_activity);
					LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
							sectionImageWidth,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					image.setLayoutParams(imageParams);
					image.setImageDrawable(d);
					rowRoot.addView(image, 1);
					containerLayout = new RelativeLayout(_activity);
					TextView row1 = new TextView(_activity);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					row1.setLayoutParams(layoutParams);
					row1.setText(title);
					row1.setTextSize(15);
					row1.setTextColor(_mainPanel.themeColors
							.getColor("SIDE_MENU_ITEM_TEXT_COLOR"));
					containerLayout.addView(row1, 0);
					rowRoot.addView(containerLayout, 2);
					// During a sync the wrapped label at index 2, child 0, is relabelled and the
					// row stops taking taps; otherwise the spinner is hidden.
					if (_mainPanel.getSyncProgress()) {
						_syncInProgress = true;
						rowRoot.getChildAt(1).setVisibility(View.GONE);
						RelativeLayout rowsection = (RelativeLayout) rowRoot
								.getChildAt(2);
						TextView row2 = (TextView) rowsection.getChildAt(0);
						row2.setText("Sync In Progress");
						rowRoot.setClickable(false);
					} else {
						_syncInProgress = false;
						rowRoot.getChildAt(0).setVisibility(View.GONE);
					}
				} else {
					int icon = ADDUtil.getResource(resourceName);
					if (icon != 0) {
						d = _activity.getResources().getDrawable(icon);
					}
					if (d != null) {
						ImageView image = new ImageView(_activity);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								sectionImageWidth,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						image.setLayoutParams(layoutParams);
						image.setImageDrawable(d);
						rowRoot.addView(image);
					}
					containerLayout = new RelativeLayout(_activity);
					TextView row2 = new TextView(_activity);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					row2.setLayoutParams(layoutParams);
					row2.setText(title);
					row2.setTextSize(15);
					row2.setTextColor(_mainPanel.themeColors
							.getColor("SIDE_MENU_ITEM_TEXT_COLOR"));
					containerLayout.addView(row2, 0);
				}
			} else {
				containerLayout = new RelativeLayout(_activity);
				TextView row1 = new TextView(_activity);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				row1.setLayoutParams(layoutParams);
				row1.setText(title);
				row1.setTextSize(15);
				row1.setTextColor(_mainPanel.themeColors
						.getColor("SIDE_MENU_ITEM_TEXT_COLOR"));
				containerLayout.addView(row1, 0);
			}
			View separator = new View(_activity);
			int pxlval = ((ADDInfo) Application.getTheApp().getDeviceInfo())
					.getPxlFromDpi(1);
			RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, pxlval);
			lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			separator.setLayoutParams(lp3);
			separator.setBackgroundColor(_mainPanel.themeColors
					.getColor("SIDE_MENU_SEPARATOR_COLOR"));
			containerLayout.addView(separator, 1);
			// Only the last child hides its separator. For three children the counter runs 0, 1
			// and 2, and 2 >= 3 - 1 hides it. INVISIBLE keeps the 1 dp of space.
			if (counter >= subSectionCount - 1) {
				separator.setVisibility(View.INVISIBLE);
			}
			counter++;
			// A REFRESH row already holds the container at index 2, giving three children, and
			// adding it again would fail because a view can have only one parent. Other rows have
			// zero or one child, so the container is appended.
			if (rowRoot.getChildCount() != 3)
				rowRoot.addView(containerLayout, rowRoot.getChildCount());

			_rootView.addView(rowRoot);
		}
	}

	/**
	 * Returns a non-clickable header with no tag, showing the upper-cased section name at size 13
	 * in the section-name color. drawSideMenuView adds it to the root itself, unlike the row
	 * builders.
	 */
	private LinearLayout createSectionHeader(DAOLayoutMenuItem section) {
		int width = ((ADDInfo) Application.getTheApp().getDeviceInfo())
				.getPxlFromDpi(40);
		LinearLayout rowRoot = new LinearLayout(_activity);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, width);
		lp1.topMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo())
				.getPxlFromDpi(25);
		lp1.leftMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo())
				.getPxlFromDpi(3);
		rowRoot.setLayoutParams(lp1);
		String title = section.Name.toUpperCase();
		String resourceName = section.Image;
		Drawable d = null;
		// An image name whose resource is not found leaves no icon and keeps the 3 dp left margin.
		if (resourceName != null && resourceName.length() > 0
				&& resourceName != "") {
			int icon = ADDUtil.getResource(resourceName);
			if (icon != 0) {
				d = _activity.getResources().getDrawable(icon);
			}
			if (d != null) {
				ImageView image = new ImageView(_activity);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				image.setLayoutParams(layoutParams);
				image.setImageDrawable(d);
				rowRoot.addView(image);
			}
		} else {
			// lp1 is the object already set on the row, so widening the margin to 10 dp here still
			// takes effect.
			lp1.leftMargin = ((ADDInfo) Application.getTheApp()
					.getDeviceInfo()).getPxlFromDpi(10);
		}
		TextView row = new TextView(_activity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = ((ADDInfo) Application.getTheApp()
				.getDeviceInfo()).getPxlFromDpi(5);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		row.setLayoutParams(layoutParams);
		row.setText(title);
		row.setTextSize(13);
		row.setTextColor(_mainPanel.themeColors
				.getColor("SIDE_MENU_SECTION_NAME_COLOR"));
		rowRoot.addView(row);
		return rowRoot;
	}
}
