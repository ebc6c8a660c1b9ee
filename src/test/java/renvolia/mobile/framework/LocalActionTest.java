package renvolia.mobile.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import renvolia.mobile.Screens;
import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;

/**
 * The local actions (mode 6) as a composite starts them: CommMgr.executeCL with an "ACTION"
 * cookie and the action's context value, run by ActionRequestLocal on the event's store.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalActionTest extends ServerTest
{
	@Before
	public void setUp()
	{
		FrameworkStart.start();
	}

	private void signIn(String email, String password)
	{
		StoreSyncTest.login(email, password, 42);
		StoreSyncTest.syncNow(42);
	}

	private static DAOInstanceData instance(int instanceId, Object... idValues)
	{
		DAOInstanceData data = new DAOInstanceData();
		data.InstanceId = instanceId;
		data.DataList = new Vector();
		// idValues must alternate an Integer property id and a String value. For example, (504,
		// 2300001, "504", 2300005, "Dev Patel") gives two properties. An odd count or wrong types
		// throw.
		for (int i = 0; i < idValues.length; i += 2)
			data.DataList.addElement(new DAOPropertyData(((Integer)idValues[i]).intValue(), "", (String)idValues[i + 1]));
		return data;
	}

	/** Runs the local action with these arguments and returns what its notify gets. */
	private static Response run(String method, Object[] args) throws Exception
	{
		AtomicReference<Response> got = new AtomicReference<>();
		// The reply is typed "DAOOpResult", which message() relies on when it casts.
		CommMgr.executeCL(true, new Cookie("ACTION", 42), null, method, new String[] { "" }, "DAOOpResult",
				(ec, r) -> got.set(r), false, args);
		assertTrue(method + " answered", TestHost.waitFor(() -> got.get() != null, 10000));
		return got.get();
	}

	private static String message(Response r)
	{
		// Throws ClassCastException if the action returned something other than a DAOOpResult.
		return ((DAOOpResult)r.getRetObject()).getMessage();
	}

	@Test
	public void addAttendeeToMyContacts() throws Exception
	{
		signIn("ada@example.org", "ada-secret");
		DAOInstanceData attendee = instance(504, 2300001, "504", 2300005, "Dev Patel");

		assertEquals("Attendee added to My Contacts.", message(run("addattendeetoschedule", new Object[] { attendee })));

		// The row is stored on the device and flagged for forward sync.
		assertEquals("1", StoreSyncTest.value(42, "SELECT cFwdSyncRequired FROM MySchedule WHERE cAttendeeId = 501 AND cObjectType = 2300 AND cInstanceId = 504 AND cIsDeleted = 0"));
	}

	@Test
	public void saveFavoriteNotes() throws Exception
	{
		signIn("ada@example.org", "ada-secret");
		DAOInstanceData paper = instance(401, 2301101, "401", 2301102, "Biomarkers in heart failure",
				2301103, "Ask about troponin", 2301104, "12000111", 2301105, "401");

		assertEquals("Saved Successfully.", message(run("savenotes", new Object[] { paper })));

		assertEquals("Ask about troponin", StoreSyncTest.value(42, "SELECT cNotes FROM Notes WHERE cAttendeeId = 501 AND cObjectType = 12000111 AND cInstanceId = 401 AND cFwdSyncRequired = 1"));
	}

	/**
	 * Becoming a leads user is refused by the licence filter; the device's own leads-user flag,
	 * sent by forward sync, makes nobody one; the online capture is refused and no lead is stored;
	 * a lead kept on the device is refused by forward sync.
	 */
	@Test
	public void leadCaptureIsRefusedWithoutALeadsLicence() throws Exception
	{
		signIn("ben@example.org", "ben-secret");
		DAOOpResult become = (DAOOpResult)run("enableleadtrackingforloggedinuser", new Object[] { instance(0) }).getRetObject();
		// EventData "0" marks the refusal, together with the message prefix below.
		assertEquals("0", become.EventData);
		assertTrue(become.getMessage().startsWith("Sorry! We could not set you up as a leads user, "));

		Vector me = new Vector();
		me.addElement("502");
		// Runs the filter with Ben's id, 502, so the device's leads-user flag is set for him
		// before forward sync.
		FilterRequestLocal.RunFilter(12005026, me, 42);
		// Forward sync still reports success, but per the test's description the flag makes nobody
		// a leads user.
		assertTrue(StoreSyncTest.forwardSync(42));

		// what the leads menu item puts in the layout data: capture at the exhibitor 301's booth
		Application.getTheLM().setData(1200007203, "10062");
		Application.getTheLM().setData(1200007207, "301");
		DAOInstanceData lead = instance(0, 1200007315, "R504", 1200007309, "", 1200007310, "", 1200007311, "",
				1200007313, "", 1200007320, "", 1200007312, "Met at the booth");
		// The capture needs the lead's object type as well as its fields.
		lead.ObjectType = 12000074;
		assertEquals("You are not a leads user.", message(run("eocleadonline", new Object[] { lead })));
		// The refused online capture leaves no lead on the device either.
		assertEquals("0", StoreSyncTest.value(42, "SELECT COUNT(*) FROM lead"));

		// a lead stored on the device is refused by forward sync and stays marked
		run("trackleadfromattendee", new Object[] { instance(504, 2300001, "504", 2300375, "R504") });
		assertEquals("1", StoreSyncTest.value(42, "SELECT cFwdSyncRequired FROM lead WHERE cRegistrationId = 'R504'"));
		// FALSE, not null: the sync finished but did not send everything.
		assertEquals(Boolean.FALSE, StoreSyncTest.forwardSync(42));
		// neither the online capture nor forward sync left a lead on the server
		try (ResultSet rs = server.db().createStatement().executeQuery("SELECT COUNT(*) FROM EV42.lead"))
		{
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	/** The leads kept on the device are handed to a mail app as an HTML attachment it can read. */
	@Test
	public void emailLeadsAttachesTheLeadsPage() throws Exception
	{
		signIn("ben@example.org", "ben-secret");
		Application.getTheLM().setData(1200007203, "10062");
		Application.getTheLM().setData(1200007207, "301");
		run("trackleadfromattendee", new Object[] { instance(504, 2300001, "504", 2300375, "R504") });

		assertEquals("Email composed.", message(run("emailleads", new Object[] { instance(0) })));
		// The mail intent is wrapped in a chooser and carried in EXTRA_INTENT.
		Intent chooser = Screens.nextStarted(i -> Intent.ACTION_CHOOSER.equals(i.getAction()), 5000);
		assertNotNull(chooser);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(attachment))
		{
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The attachment holds exactly the same HTML as the mail body.
			assertEquals(mail.getStringExtra(Intent.EXTRA_TEXT), page);
			assertTrue(page, page.contains("R504"));
		}
	}

	/** The online lead requests that fail, here on a server that is gone, report the failure. */
	@Test
	public void failedOnlineLeadRequestsAreReported() throws Exception
	{
		signIn("ada@example.org", "ada-secret");
		Application.getTheLM().setData(1200007203, "10062");
		Application.getTheLM().setData(1200007207, "301");
		// The server is stopped only after sign-in and sync, so only the lead requests fail.
		server.stop();

		DAOInstanceData lead = instance(0, 1200007315, "R504", 1200007312, "Met at the booth");
		assertEquals("Operation failed", message(run("eocleadonline", new Object[] { lead })));
		assertEquals("Operation failed", message(run("trackleadfromattendeeonline", new Object[] { instance(504, 2300001, "504", 2300375, "R504") })));
	}

	/** A recorded hunt stop keeps the time of its scan, in UTC with 24 hours and milliseconds. */
	@Test
	public void huntStopScanKeepsItsTime() throws Exception
	{
		signIn("ada@example.org", "ada-secret");
		// Times taken just before and after the call bracket the scan. A time stored in another
		// zone or in 12-hour form would fall outside this window or fail to parse.
		long before = System.currentTimeMillis();
		assertEquals("Stop 1 done: welcome to the hunt!", message(run("shqrcode", new Object[] { instance(0, 1200020702, "501", 1200020703, "1") })));
		long after = System.currentTimeMillis();

		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		long scannedAt = utc.parse(StoreSyncTest.value(42, "SELECT cScannedAt FROM HuntFinalist WHERE cAttendeeId = 501 AND cStopId = 1")).getTime();
		assertTrue(before <= scannedAt && scannedAt <= after);
	}

	/** Saving the track advisor with no track selected marks the attendee's tracks deleted. */
	@Test
	public void savingNoTracksMarksTheSavedOnesDeleted() throws Exception
	{
		signIn("ada@example.org", "ada-secret");
		String saved = "Saved successfully. Please navigate to Suggested Sessions.";
		// The argument is an array of track ids. The empty array below means no track is selected.
		assertEquals(saved, message(run("saveattendeetracks", new Object[] { new Object[] { "11" } })));
		assertEquals("0", StoreSyncTest.value(42, "SELECT IsDeleted FROM AttendeeTracks WHERE AttendeeId = 501 AND TrackId = '11'"));

		assertEquals(saved, message(run("saveattendeetracks", new Object[] { new Object[0] })));
		assertEquals("1", StoreSyncTest.value(42, "SELECT IsDeleted FROM AttendeeTracks WHERE AttendeeId = 501 AND TrackId = '11'"));
	}

	@Test
	public void auditActionAndAttendeeUpdateAreKeptForForwardSync() throws Exception
	{
		signIn("ada@example.org", "ada-secret");

		Response audit = run("auditAction", new Object[] { "13000622", "0", "https://example.org/splash", "23002", "42" });
		assertEquals(0, audit.getError().getErrorCode());
		assertEquals("1", StoreSyncTest.value(42, "SELECT cFwdSyncRequired FROM Audit WHERE cFid = '13000622' AND cAttendeeId = 501"));
		// The audit row is counted as one pending object under 12000004.
		assertEquals(Integer.valueOf(1), Application.getTheVM().fwdSyncPendingObjects(42).get(Integer.valueOf(12000004)));

		DAOInstanceData me = instance(501, 2300133, "aWNvbg==");
		// updateAttendee reports success with an empty message.
		assertEquals("", message(run("updateAttendee", new Object[] { me })));
		assertEquals("aWNvbg==", StoreSyncTest.value(42, "SELECT Icon FROM Attendee WHERE Id = 501 AND cFwdSyncRequired = 1"));
	}
}
