package renvolia.mobile.app;

import java.io.File;

import com.aan.aanconf.R;

import renvolia.mobile.framework.RenvoliaException;

/**
 * Build constants of the app. CustomR hands the app's resource ids and build flags to the shared
 * UI code, which does not import com.aan.aanconf.R; Path gives the storage directory for
 * downloaded files.
 */
public class ADDConstants {

	public static class CustomR {

		/**
		 * Accessors rather than fields: a call is resolved when it runs, while a static final int
		 * would be copied into the calling code when that code is compiled.
		 */
		public static class id {

			/** The master event, whose store holds the list of events. */
			public static int GetMasterEventID() {
				return 100;
			}

			/**
			 * Fixed build flags; the shared code reads them through these methods.
			 */
			public static boolean IsAppAnonymousLogin() {
				return false;
			}

			public static boolean IsappAllowRegister() {
				return true;
			}

			public static boolean IsStandaloneEventApp() {
				return false;
			}

			public static boolean SkipMasterApp() {
				return false;
			}

			/** Notification ids: default, announcement (collapse key 23016) and message (23006). */
			public static int CK_notifId() {
				return 1;
			}

			public static int CK_ancId() {
				return 2;
			}

			public static int CK_msgId() {
				return 3;
			}

			public static int ImageTitleHeader() {
				return R.id.ImageTitleHeader;
			}

			/** Tag key on menu cells; View.setTag(int, Object) needs a resource id. */
			public static int ItemData() {
				return R.id.ItemData;
			}

			public static int ItemLayout() {
				return R.id.ItemLayout;
			}

			public static int gridViewItem() {
				return R.id.gridViewItem;
			}

			public static int menuItemImage() {
				return R.id.menuItemImage;
			}

			public static int ItemInnerLayout() {
				return R.id.ItemInnerLayout;
			}

			public static int TextViewNotification() {
				return R.id.TextViewNotification;
			}

			public static int menuItemLabel() {
				return R.id.menuItemLabel;
			}

			public static int ListLayout() {
				return R.id.ListLayout;
			}

			public static int listMenuItemImage() {
				return R.id.listMenuItemImage;
			}

			public static int ListItemRightArrow() {
				return R.id.ListItemRightArrow;
			}

			public static int ListItem() {
				return R.id.ListItem;
			}

			public static int action_item_image() {
				return R.id.action_item_image;
			}

			public static int action_item_text() {
				return R.id.action_item_text;
			}

			public static class ScrollViewHeader {

				public static int scrollHeader() {
					return R.id.scrollHeader;
				}

				public static int showTimeZone() {
					return R.id.showTimeZone;
				}

				public static int imgFloorPlanLabel() {
					return R.id.imgFloorPlanLabel;
				}

				public static int vpFilter() {
					return R.id.vpFilter;
				}

				public static int vpFilterLabel() {
					return R.id.vpFilterLabel;
				}

				public static int imgFloorPlan() {
					return R.id.imgFloorPlan;
				}

				public static int hsView() {
					return R.id.hsView;
				}

				public static int scrollLayout() {
					return R.id.scrollLayout;
				}

				public static int hsvStartOffset() {
					return R.id.hsvStartOffset;
				}

				public static int hsvEndOffset() {
					return R.id.hsvEndOffset;
				}

				public static int centerBar() {
					return R.id.centerBar;
				}
			}

			public static class MapsDialog {

				public static int Explanation() {
					return R.id.Explanation;
				}

				public static int cancelButton() {
					return R.id.cancelButton;
				}

				public static int locationButton() {
					return R.id.locationButton;
				}

				public static int directionButton() {
					return R.id.directionButton;
				}
			}
		}

		public static class layout {

			public static int action_view() {
				return R.layout.action_view;
			}

			public static int vertical_separator() {
				return R.layout.vertical_separator;
			}

			public static int mapsdialog() {
				return R.layout.mapsdialog;
			}

			public static int listmenu() {
				return R.layout.listmenu;
			}

			public static int homegridmenu() {
				return R.layout.homegridmenu;
			}

			public static int gridmenulayout() {
				return R.layout.gridmenulayout;
			}

			public static int listmenulayout() {
				return R.layout.listmenulayout;
			}
		}

		/**
		 * noOfColumns is an integer resource, so its value can differ per resource configuration.
		 */
		public static class integer {

			public static int noOfColumns() {
				return R.integer.noOfColumns;
			}
		}

		public static class string {

			/** True turns on ADDUtil's log output. */
			public static boolean test_Build() {
				return false;
			}
		}
	}

	public static class Path {

		/**
		 * The same directory as getPathForOthers, with a trailing separator. It is set when the
		 * class is first used and again on every getPathForOthers call, or null when the app is
		 * not running yet.
		 */
		public static String PATH_FOR_OTHER_FILES = initialPath();

		/**
		 * The "others" directory in the app's external files directory, with a trailing
		 * separator, created when missing. The argument is not used (callers pass null).
		 */
		public static String getPathForOthers(String x) throws RenvoliaException {
			ADDApp app = ADDApp.getTheApp();
			// app is null before ADDApp exists, and getExternalFilesDir returns null when shared
			// storage is unavailable; both cases throw.
			File base = app == null ? null : app.getExternalFilesDir(null);
			if (base == null) {
				throw new RenvoliaException(-1, "External storage is not available.");
			}
			File dir = new File(base, "others");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String path = dir.getAbsolutePath() + File.separator;
			// Each successful call refreshes the field, so a null left by an early first use is
			// replaced once storage can be reached.
			PATH_FOR_OTHER_FILES = path;
			return path;
		}

		/**
		 * Runs during class initialisation. An exception escaping there would make the class fail
		 * to load, so any failure becomes null.
		 */
		private static String initialPath() {
			try {
				// The argument is ignored, so null is enough.
				return getPathForOthers(null);
			} catch (Exception e) {
				return null;
			}
		}
	}
}
