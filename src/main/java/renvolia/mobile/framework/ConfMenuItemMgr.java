package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOConfMenuItem;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class ConfMenuItemMgr {
    static String CMSELECT = "SELECT MenuId, MenuItemKey, ItemOrder, Label, Icon, ItemData, Visible, NeedsLogin, ExpressionSql, TargetSqlite from ConfMenuItem ORDER BY ConferenceId, MenuId, ItemOrder";

    static Object _Lock = new Object();

    /**
     * Maps the menu id as a decimal string to the items that passed the filters in init, in query
     * order.
     */
    Hashtable<String, Vector> _mapConfMenuItem = new Hashtable<String, Vector>();

    /**
     * Returns the live Vector held in the cache, or null when no item of that menu passed the
     * filters.
     */
    public Vector<DAOConfMenuItem> getMenuItems(int menu) {
        String sKey = String.format(Locale.US, "%d", menu);
        synchronized (_Lock) {
            if (_mapConfMenuItem.containsKey(sKey))
                return _mapConfMenuItem.get(sKey);
        }
        return null;
    }

    /**
     * Matches the item key case-insensitively and returns the first match in list order; a null
     * menuItem never matches.
     */
    public DAOConfMenuItem getMenuItem(int nMenu, String menuItem) {
        String sKey = String.format(Locale.US, "%d", nMenu);
        synchronized (_Lock) {
            if (_mapConfMenuItem.containsKey(sKey)) {
                Vector vMenuItems = _mapConfMenuItem.get(sKey);
                for (int i = 0; i < vMenuItems.size(); i++) {
                    DAOConfMenuItem item = (DAOConfMenuItem) vMenuItems.get(i);
                    if (item.getMenuItemKey() != null && item.getMenuItemKey().equalsIgnoreCase(menuItem))
                        return item;
                }
            }
        }
        return null;
    }

    public static boolean isQualifiedAttendeeForMenu(String expressionSql, int filterId) {
        String attendeeIdSql = "SELECT Id FROM Attendee WHERE Id = @Pm1 AND (" + expressionSql + ")";
        try {
            DAOInstanceData attendeeId = StoreMgr.FilterResultStore.GetRowsForRawSQL(attendeeIdSql, new String[]{
                    Integer.toString(Application.getUserId(filterId))
            }, filterId);
            // Besides requiring a row, this checks that the first column parses back to the user
            // id; a parse failure goes to the catch and gives false.
            if (attendeeId.RecordList != null && attendeeId.RecordList.size() > 0 && Integer.parseInt(((DAOPropertyData)(((DAOInstanceData)attendeeId.RecordList.elementAt(0)).DataList.elementAt(0))).Value) == Application.getUserId(filterId)) {
                return true;
            }
        } catch (Exception e) {
            // Any failure means the attendee does not qualify
        }
        return false;
    }
    /**
     * Rebuilds the menu cache for filterId and filters every row against the user and login state
     * read at the start, so call init again after a login or a user change. Failures are printed
     * and swallowed.
     */
    public void init(int filterId) {
        try {
            // A non-zero value counts as logged in when NeedsLogin is checked below.
            int loggedIn = Application.loggedInForEvent(filterId);
            String userId = Integer.toString(Application.getUserId(filterId));
            DAOInstanceData daoInstanceData = StoreMgr.FilterResultStore.GetRowsForRawSQL(CMSELECT, null, filterId);
            // The per-item expression queries below run while this lock is held, so lookups wait
            // until every expression has been evaluated.
            synchronized (_Lock) {
                _mapConfMenuItem.clear();

                if (daoInstanceData.RecordList != null) {
                    int nCount = daoInstanceData.RecordList.size();
                    for (int i = 0; i < nCount; i += 1) {
                        DAOInstanceData row = (DAOInstanceData) daoInstanceData.RecordList.elementAt(i);

                        // MenuId and ItemOrder are parsed without an empty check, so a null or
                        // empty value throws and ends init, keeping only the items added so far.
                        int menuId = Integer.parseInt(((DAOPropertyData) row.DataList.elementAt(0)).Value);
                        String menuItemKey = ((DAOPropertyData) row.DataList.elementAt(1)).Value;
                        int itemOrder = Integer.parseInt(((DAOPropertyData) row.DataList.elementAt(2)).Value);
                        String label = ((DAOPropertyData) row.DataList.elementAt(3)).Value;
                        String icon = ((DAOPropertyData) row.DataList.elementAt(4)).Value;
                        String itemData = ((DAOPropertyData) row.DataList.elementAt(5)).Value;
                        // Visible and NeedsLogin count as true unless the value is exactly "0";
                        // null also counts as true.
                        boolean visible = confMenuItemVisible(((DAOPropertyData) row.DataList.elementAt(6)).Value) == 1;
                        boolean needsLogin = confMenuItemNeedsLogin(((DAOPropertyData) row.DataList.elementAt(7)).Value) == 1;
                        boolean validExpression = true;
                        String expressionSql = ((DAOPropertyData) row.DataList.elementAt(8)).Value;
                        // The item is only shown when its expression evaluates to "1" for the current user
                        if (expressionSql != null) {
                            // Each "@ctx" is replaced by the user id text, so for user 42 "...
                            // WHERE Id=@ctx" becomes "... WHERE Id=42".
                            expressionSql = Utilities.replace(expressionSql, "@ctx", userId);
                            DAOInstanceData expressionRows = StoreMgr.FilterResultStore.GetRowsForRawSQL(expressionSql, null, filterId);
                            // Reads row 0, column 0 of the result, passing "0" as the default;
                            // only the exact text "1" passes, so "2" or "1.0" hides the item.
                            String expressionResult = Utilities.getValuefromInstanceData(expressionRows, 0, 0, "0");
                            if (expressionResult != null && expressionResult.equals("1")) {
                                validExpression = true;

                            } else{
                                validExpression = false;
                            }
                        }

                        if(validExpression) {
                            String targetSqlite = ((DAOPropertyData) row.DataList.elementAt(9)).Value;
                            // A visible item is kept when it needs no login, or when it needs one
                            // and loggedIn is non-zero; an invisible item is always dropped.
                            if (visible && (!needsLogin || loggedIn != 0)) {
                                if (icon != null && icon.length() > 0)
                                    ImageMgr.getImage(new Cookie("GET_IMAGE", filterId), icon, new INotify() {
                                        @Override
                                        public void Notify(ExecutionContext cookie, Response response) {
                                        }
                                    });
                                DAOConfMenuItem confMenuItem = new DAOConfMenuItem(menuId,
                                        menuItemKey,
                                        itemOrder,
                                        label,
                                        icon,
                                        itemData,
                                        targetSqlite);

                                String sKey = String.format(Locale.US, "%d", menuId);

                                // Lists are created the first time a menu id is seen; because rows
                                // arrive sorted by ConferenceId, MenuId and ItemOrder, each list
                                // is added to in that order.
                                Vector menuItems = _mapConfMenuItem.get(sKey);
                                if (menuItems == null) {
                                    menuItems = new Vector();
                                    _mapConfMenuItem.put(sKey, menuItems);
                                }
                                menuItems.add(confMenuItem);


                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns 0 only for the exact text "0"; any other value, including null, gives 1.
     */
    int confMenuItemVisible(String v) {
        if (v != null && v.equals("0"))
            return 0;
        return 1;
    }

    int confMenuItemNeedsLogin(String v) {
        if (v != null && v.equals("0"))
            return 0;
        return 1;
    }

}
