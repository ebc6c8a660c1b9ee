/*
 * Starts the framework through FrameworkStart.start and reads back what Application derives from
 * the synced stores. This covers the master event, the home and first layouts, the current event
 * and its config, per-event login state across a restart, and labels, messages and theme colours
 * from event 100. Several tests call start more than once, so values written through configMgr and
 * the setters before a restart are what the next start must read back.
 */
package renvolia.mobile.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.framework.serialization.DAOOpResult;

/** The framework's start, the login state of each event, and the event's labels and settings. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest extends ServerTest
{
	@Test
	public void firstStartSyncsAndChoosesTheLoginOrTheHomeLayout() throws Exception
	{
		// With LoginMode 1 on event 100, the first layout must be 900003 rather than the home
		// layout 900001 while no user is set.
		server.db().createStatement().executeUpdate("UPDATE EV100.Event SET LoginMode = 1 WHERE Id = 100");
		FrameworkStart.start();

		assertEquals(100, Application.getMasterEventId());
		assertEquals(900001, Application.getHomeLayoutId(100));
		assertEquals(900003, Application.firstLayoutId());

		Application.setUserId(501, 1, 100);
		// Once a user is set for event 100, the first layout must become the home layout.
		assertEquals(900001, Application.firstLayoutId());
	}

	@Test
	public void selectingAnEventMakesItCurrentAndFillsItsStore()
	{
		FrameworkStart.start();
		Application.selectEvent(42);

		// The home layout id is polled because event 42's data arrives after selectEvent returns;
		// 900010 shows that it has.
		assertTrue(TestHost.waitFor(() -> Application.getHomeLayoutId(42) == 900010, 10000));
		assertEquals(42, Application.getCurrentEventId());
		// Key 1004 of event 100 must hold the current event id as the string "42".
		assertEquals("42", Application.configMgr.getValue(1004, 100));
		assertEquals("Sign in with the e-mail address you registered with.", StoreMgr.getGlobalConfig(42).GetValue("2155"));
		assertTrue(Application.shouldLogin(42));
		assertEquals("Spring Congress", Application.eventAppName(42));
	}

	@Test
	public void loginStateIsKeptPerEventAndRestoredOnTheNextStart()
	{
		FrameworkStart.start();
		Application.configMgr.setValue(1004, "42", 100);
		Application.setUserToken("token-42", 42);
		Application.setUserId(501, 1, 42);
		Application.setHomeLayoutId(900010, 42);
		// Clearing event 100's token must leave its user id, login flag and token at 0, 0 and
		// empty, while event 42's values survive the restart below.
		Application.setUserToken(null, 100);

		assertEquals(0, Application.getUserId(100));
		assertEquals(0, Application.loggedInForEvent(100));
		assertEquals("", Application.getUserToken(100));

		FrameworkStart.start();
		assertEquals(42, Application.getCurrentEventId());
		assertEquals(501, Application.getUserId(42));
		assertEquals(1, Application.loggedInForEvent(42));
		assertEquals("token-42", Application.getUserToken(42));
		assertEquals(900010, Application.getHomeLayoutId(42));

		// a logout leaves the event's login state "0"
		Application.configMgr.setValue(6, "0", 42);
		// The restart reads the 0 written under key 6, and must then report user id 0, login flag
		// 0 and an empty token for event 42.
		FrameworkStart.start();
		assertEquals(0, Application.getUserId(42));
		assertEquals(0, Application.loggedInForEvent(42));
		assertEquals("", Application.getUserToken(42));
	}

	@Test
	public void labelsAndSettingsComeFromTheEventsStore()
	{
		FrameworkStart.start();

		DAOOpResult result = new DAOOpResult();
		result.setMessage(ConstantString.Message.ADDEXHIBITORTOSCHEDULE, 100);
		assertEquals("Exhibitor added to your To-Do List.", result.getMessage());
		assertEquals("Enter event", Application.getTheEL(100).GetString(36, 12000600, "Select"));
		// Id 12000601 finds no label, so the default "Select" passed in is returned.
		assertEquals("Select", Application.getTheEL(100).GetString(36, 12000601, "Select"));

		ConferenceMgr conf = Application.getTheConM(100);
		// Colours are compared as ARGB ints, so the opaque alpha byte FF is part of each expected
		// value.
		assertEquals(0xFFE87722, conf.GetThemeColors().getColor("THEME_COLOR2"));
		assertEquals(0xFF1F4E79, conf.GetDashboardMenuIconFillColor());
	}
}
