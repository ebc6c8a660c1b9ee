/*
 * Tests the event's device store against the test server's database: a sync fills and replaces its
 * tables, forward sync sends rows marked cFwdSyncRequired and clears only the accepted ones, local
 * filters bind their parameters and return typed rows, and offline mode refuses server calls while
 * local lists still load. Each test first starts the framework; the static helpers login, syncNow,
 * forwardSync and value are also called by LocalActionTest, so a change to them affects both
 * classes. Device values are read with value and server values with serverValue, and both come
 * back as strings, so they compare directly. Event 42 is the store under test; the settings test
 * also reads the store of event 100.
 */
package renvolia.mobile.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.CheckBox;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ui.ADDSettingDialog;
import renvolia.mobile.framework.serialization.DAOAuthResult;
import renvolia.mobile.framework.serialization.DAOFilterPageInfo;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOFilterSortInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

/** The event's local store: sync from the server, forward sync, local filters and offline mode. */
@RunWith(RobolectricTestRunner.class)
public class StoreSyncTest extends ServerTest
{
	/**
	 * Every test touches Application, StoreMgr or the VM, which all need the framework initialised
	 * first.
	 */
	@Before
	public void setUp()
	{
		FrameworkStart.start();
	}

	/** Signs in for the event the way Login keeps the result (token and user). */
	static void login(String email, String password, int eventId)
	{
		// The instance carries only the two login properties, one holding the e-mail and the other
		// the password.
		DAOInstanceData inst = new DAOInstanceData();
		inst.DataList = new Vector();
		inst.DataList.addElement(new DAOPropertyData(2300305, "", email));
		inst.DataList.addElement(new DAOPropertyData(2300307, "", password));
		try {
			// executeSynchronous blocks until the reply arrives, so the token is known before the
			// method returns.
			Response r = CommMgr.executeSynchronous(false, new Cookie("EZREADER_LOGIN", eventId), "EZREADER_LOGIN", new Object[] { inst, "app" });
			DAOAuthResult auth = (DAOAuthResult)r.getRetObject();
			// A refused login fails here, not later in a confusing sync or forward-sync assertion.
			assertEquals(0, auth.ErrorCode);
			// Token and user id are kept per event, so later calls for that event run as this
			// user; forward sync then writes the notes under attendee 501 for ada.
			Application.setUserToken(auth.Token, eventId);
			Application.setUserId(auth.UserId, 1, eventId);
		} catch (Exception e) {
			// Checked exceptions are wrapped so callers need no throws clause and the failure
			// still shows as a test failure.
			throw new AssertionError(e);
		}
	}

	/** Sync now from the UI thread (it runs in the background) and wait for its end. */
	static void syncNow(int eventId)
	{
		// SyncNow returns false when it does not start a sync, which would make the wait below
		// pass at once on stale data.
		assertTrue(Application.getTheVM().SyncNow(eventId, false));
		// Polls until no sync is in progress, for at most 20 seconds; the store is only complete
		// after that.
		assertTrue("sync finished", TestHost.waitFor(() -> !Application.getTheVM().isSyncInProgress(), 20000));
	}

	/** Runs the forward sync off the main thread, as the app does, and returns whether all was sent. */
	static Boolean forwardSync(int eventId) throws InterruptedException
	{
		// A Boolean rather than a boolean lets a caller tell FALSE (rows refused) from null (no
		// answer).
		AtomicReference<Boolean> sent = new AtomicReference<>();
		Thread worker = new Thread(() -> sent.set(Application.getTheVM().DoForwardSync(eventId)));
		worker.start();
		// If the worker runs past 20 seconds, sent is still null and null is returned.
		worker.join(20000);
		return sent.get();
	}

	/**
	 * Returns the first column of the first row as text; params bind to the ? placeholders in
	 * order.
	 */
	static String value(int eventId, String sql, String... params)
	{
		return Utilities.getValuefromInstanceData(StoreMgr.getDevStore(eventId).getRowsForRawSQL(sql, params), 0, 0, null);
	}

	/**
	 * The first column of the first row from the server's database, or null when the query yields
	 * no row.
	 */
	private String serverValue(String sql) throws Exception
	{
		try (Statement st = server.db().createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void syncFillsTheEventStoreAndReplacesItsTablesButNotTheDeviceOnes() throws Exception
	{
		// Before the first sync there is nothing to count, so value gives null, not "0".
		assertNull(value(42, "SELECT COUNT(*) FROM Agenda"));
		// Device config entry 9 is set before the sync and checked at the end, to show a sync
		// leaves the device's own settings alone.
		Application.getTheConfigMgr().setValue(9, "1", 42);

		syncNow(42);

		assertEquals(serverValue("SELECT COUNT(*) FROM EV42.Agenda"), value(42, "SELECT COUNT(*) FROM Agenda"));
		assertEquals(serverValue("SELECT Title FROM EV42.Agenda ORDER BY Id LIMIT 1"), value(42, "SELECT Title FROM Agenda ORDER BY Id LIMIT 1"));
		// After the sync the offline helper knows filter 700003: its local SQL and its field group
		// came with the data.
		assertNotNull(Application.getTheOfflineHelper().getLocalSQL(700003));
		assertNotNull(Application.getTheOfflineHelper().getGroup(700003));
		// the column types came with the tables: ids compare as numbers
		assertEquals("integer", value(42, "SELECT typeof(Id) FROM Agenda LIMIT 1"));

		// Changing a server row between two syncs shows the second sync replaces the local table
		// rather than only adding to it.
		try (Statement st = server.db().createStatement())
		{
			st.executeUpdate("UPDATE EV42.Agenda SET Title = 'Changed on the server' WHERE Id = (SELECT MIN(Id) FROM EV42.Agenda)");
		}
		syncNow(42);

		assertEquals("Changed on the server", value(42, "SELECT Title FROM Agenda ORDER BY Id LIMIT 1"));
		assertEquals("1", Application.getTheConfigMgr().getValue(9, 42));
	}

	@Test
	public void forwardSyncSendsLocalChangesAndClearsOnlyAcceptedOnes() throws Exception
	{
		login("ada@example.org", "ada-secret", 42);
		syncNow(42);
		Vector notes = new Vector();
		notes.addElement("23003");
		notes.addElement(value(42, "SELECT MIN(Id) FROM Agenda"));
		notes.addElement("Bring questions");
		// Running local filter 12002797 with these three values writes a Notes row that is marked
		// for forward sync, as the next line checks.
		FilterRequestLocal.RunFilter(12002797, notes, 42);
		assertEquals("1", value(42, "SELECT cFwdSyncRequired FROM Notes WHERE cNotes = 'Bring questions'"));
		assertEquals(Integer.valueOf(1), Application.getTheVM().fwdSyncPendingObjects(42).get(Integer.valueOf(0)));

		// Accepted rows are cleared on the device: the flag goes back to 0 and no object is
		// pending any more.
		assertTrue(forwardSync(42));
		assertEquals("501", serverValue("SELECT cAttendeeId FROM EV42.Notes WHERE cNotes = 'Bring questions'"));
		assertEquals("0", value(42, "SELECT cFwdSyncRequired FROM Notes WHERE cNotes = 'Bring questions'"));
		assertTrue(Application.getTheVM().fwdSyncPendingObjects(42).isEmpty());

		// another attendee's row is refused: it stays marked, and a logout would be held up by it
		StoreMgr.getDevStore(42).execRawSql("UPDATE Attendee SET Alias = 'Not mine', cFwdSyncRequired = 1 WHERE Id = 502", null, null);
		// The server refuses a row of attendee 502 while ada is signed in, so forward sync reports
		// FALSE; the row keeps its mark and is counted as pending under 2300.
		assertEquals(Boolean.FALSE, forwardSync(42));
		assertEquals("1", value(42, "SELECT cFwdSyncRequired FROM Attendee WHERE Id = 502"));
		Hashtable<Integer, Integer> pending = Application.getTheVM().fwdSyncPendingObjects(42);
		assertEquals(Integer.valueOf(1), pending.get(Integer.valueOf(2300)));

		AtomicReference<Cookie> done = new AtomicReference<>();
		// ForwardSyncOnCustomAction runs in the background and still calls its notify with a
		// refused row pending; the cookie's method tells the notify which request ended.
		assertTrue(Application.getTheVM().ForwardSyncOnCustomAction((ec, r) -> done.set((Cookie)ec.getCookie()), 42));
		assertTrue(TestHost.waitFor(() -> done.get() != null, 20000));
		assertEquals(renvolia.mobile.framework.ui.ActionNotify.FWDSYNC_CUSTOMACTION, done.get().getMethod());
	}

	@Test
	public void localFiltersBindTheirParametersAndGiveTypedRows() throws Exception
	{
		syncNow(42);
		Vector params = new Vector();
		params.addElement("301");
		// Filter 700005 with "301" yields the single row with InstanceId 301, and its properties
		// are typed by the group's fields: the first one carries the first field's id.
		DAOInstanceData rows = FilterRequestLocal.RunFilter(700005, params, 42);
		assertEquals(1, rows.RecordList.size());
		DAOInstanceData row = (DAOInstanceData)rows.RecordList.elementAt(0);
		assertEquals(301, row.InstanceId);
		DAOPropertyData first = (DAOPropertyData)row.DataList.elementAt(0);
		assertEquals(Application.getTheOfflineHelper().getGroup(700005).Fields[0].Id, first.Id);
		assertEquals("301", first.Value);

		// missing parameters are NULL, extra ones ignored; quotes and "?" inside texts are no parameters
		Vector none = new Vector();
		none.addElement(null);
		// A single null parameter still lets filter 12004687 run and return its one row.
		assertEquals(1, FilterRequestLocal.RunFilter(12004687, none, 42).RecordList.size());
		// Worked case: only the bare ? takes a parameter, so "x" is bound and "extra" is ignored;
		// the quoted '?', '@Pm1' and the doubled quote stay text, giving a?b's @Pm1.
		assertEquals("a?b's @Pm1", value(42, "SELECT 'a?b''s @Pm1' WHERE ? = 'x'", "x", "extra"));

		// a list page: PageSize + 1 rows, sorted by the field asked for
		DAOFilterRunInfo run = new DAOFilterRunInfo();
		run.FilterId = 700003;
		run.ConditionValues = new Vector();
		run.ConditionValues.addElement(Utilities.prepareCondition(1, ""));
		run.PageInfo = new DAOFilterPageInfo();
		// With PageSize 1 the page holds 2 rows, one more than the page size.
		run.PageInfo.PageSize = 1;
		run.PageInfo.PageNumber = 1;
		DAOFilterSortInfo sort = new DAOFilterSortInfo();
		// With this sort the first row is the Exhibitor with the largest Name, so the list comes
		// back sorted by name, descending.
		sort.PropertyId = -1;
		sort.Order = 1;
		sort.Direction = 1;
		run.SortColumns = new Vector();
		run.SortColumns.addElement(sort);
		DAOInstanceData page = FilterRequestLocal.RunFilterInfo(run, null, 42);
		assertEquals(2, page.RecordList.size());
		String top = ((DAOPropertyData)((DAOInstanceData)page.RecordList.elementAt(0)).DataList.elementAt(0)).Value;
		assertEquals(value(42, "SELECT MAX(Name) FROM Exhibitor"), top);
	}

	@Test
	public void offlineModeRefusesServerCallsButLocalListsStillLoad() throws Exception
	{
		syncNow(42);
		// Offline mode is switched on in the application, not by stopping the server.
		Application.setWorkConnected(false);

		Response ads = CommMgr.executeSynchronous(false, new Cookie("EZREADER_GET_ADS", 42), "EZREADER_GET_ADS", new Object[] { Integer.valueOf(42) });
		// A server call is refused with this message, and isConnected reports the same one.
		assertEquals("Please disable offline mode and try again.", ads.getError().getErrorMsg());
		assertEquals("Please disable offline mode and try again.", ADDApp.getTheApp().isConnected().msg);

		// Stopping the server proves the filter below is answered from the device store alone.
		server.stop();
		DAOFilterRunInfo run = new DAOFilterRunInfo();
		run.FilterId = 700003;
		run.ConditionValues = new Vector();
		run.ConditionValues.addElement(Utilities.prepareCondition(1, ""));
		AtomicReference<Response> got = new AtomicReference<>();
		// The same filter request a list screen sends answers without error, with as many records
		// as the local Exhibitor table has.
		CommMgr.execute(false, new Cookie("EZREADER_RUN_FILTER", "1", 42), "EZREADER_RUN_FILTER", (ec, r) -> got.set(r), new Object[] { run });
		assertTrue(TestHost.waitFor(() -> got.get() != null, 10000));
		assertEquals(0, got.get().getError().getErrorCode());
		assertEquals(value(42, "SELECT COUNT(*) FROM Exhibitor"), Integer.toString(((DAOInstanceData)got.get().getRetObject()).RecordList.size()));
	}

	/** A sync's progress shown while an earlier one's still shows ends with both: none stays shown. */
	@Test
	public void overlappingSyncProgressEndsWithNoneShown()
	{
		// Two progress dialogs are shown before either ends; both stops together must leave
		// neither the first nor the latest showing.
		ADDApp.getTheApp().showSyncProgress();
		Dialog first = ShadowDialog.getLatestDialog();
		ADDApp.getTheApp().showSyncProgress();
		ADDApp.getTheApp().stopSyncProgress();
		ADDApp.getTheApp().stopSyncProgress();
		assertFalse(first.isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void settingsDialogSyncsNowAndSwitchesOfflineModeAndPeriodicSync() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ADDSettingDialog dialog = new ADDSettingDialog(activity);
		dialog.show();
		View root = dialog.getWindow().getDecorView();
		assertEquals("Session Data Sync", shadowOf(dialog).getTitle().toString());
		assertNotNull(Screens.find(root, "Select Sync now to update to the most current session data."));

		// "Work offline" toggles: the first click switches offline mode on, the second off again.
		Screens.find(root, "Work offline").performClick();
		assertEquals(false, Application.WorkConnected());
		Screens.find(root, "Work offline").performClick();
		assertEquals(true, Application.WorkConnected());

		Screens.find(root, "Periodic sync").performClick();
		// The toast may come after the click returns, so the test waits for it before checking the
		// flag.
		assertTrue(TestHost.waitFor(() -> "Periodic sync enabled.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(Application.isAutoSyncEnabled());

		try (Statement st = server.db().createStatement())
		{
			// The rename is made in event 100's schema on the server, and Sync now must bring it
			// to the device store of event 100.
			st.executeUpdate("UPDATE EV100.Event SET Name = 'Renamed on the server' WHERE Id = 42");
		}
		Screens.find(root, "Sync now").performClick();
		assertTrue(TestHost.waitFor(() -> "Renamed on the server".equals(value(100, "SELECT Name FROM Event WHERE Id = 42")), 20000));
		assertTrue(TestHost.waitFor(() -> !Application.getTheVM().isSyncInProgress(), 20000));
		// A short idle lets the UI thread dismiss the progress dialog after the sync flag clears.
		TestHost.idleFor(100);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertEquals("Downloading and updating session data, please do not close out of the app. This may take a few moments.",
				shadowOf((ProgressDialog)progress).getMessage().toString());
		assertTrue(!progress.isShowing());

		// the device's periodic sync outlasts the sync, which replaced the server's GlobalConfig
		ADDSettingDialog reopened = new ADDSettingDialog(activity);
		reopened.show();
		assertTrue(((CheckBox)Screens.find(reopened.getWindow().getDecorView(), "Periodic sync")).isChecked());
	}
}
