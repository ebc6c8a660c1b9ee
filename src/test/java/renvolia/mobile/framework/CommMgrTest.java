/*
 * Exercises CommMgr against the test server after FrameworkStart.start runs before each test. The
 * call helper hands CommMgr a callback that records the delivering thread and the Response, then
 * waits for the Response. The tests check a typed ads reply and the same call made synchronously,
 * an unknown method's error, and the connection error after the server stops. Each callback reply
 * must arrive on the main thread.
 */
package renvolia.mobile.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renvolia.mobile.ServerTest;
import renvolia.mobile.TestHost;
import renvolia.mobile.framework.serialization.DAOAdResponse;

/** The gateway to the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CommMgrTest extends ServerTest
{
	@Before
	public void setUp()
	{
		FrameworkStart.start();
	}

	/** Calls the method and waits for the Response delivered to the notify; records the delivering thread. */
	private static Response call(String method, Object[] args, AtomicReference<Thread> thread) throws Exception
	{
		// AtomicReference carries the Response out of the lambda, which can't assign a local, and
		// makes it visible to the polling wait.
		AtomicReference<Response> got = new AtomicReference<>();
		CommMgr.execute(false, new Cookie(method, 42), method, (ec, r) -> {
			thread.set(Thread.currentThread());
			got.set(r);
		}, args);
		// The method name is the assertion message, so a timeout names the call that never
		// answered.
		assertTrue(method + " answered", TestHost.waitFor(() -> got.get() != null, 10000));
		return got.get();
	}

	@Test
	public void typedReplyReachesTheCallerOnTheUiThread() throws Exception
	{
		AtomicReference<Thread> thread = new AtomicReference<>();
		Response r = call("EZREADER_GET_ADS", new Object[] { Integer.valueOf(42) }, thread);

		// The callback must run on the main looper's thread.
		assertSame(Looper.getMainLooper().getThread(), thread.get());
		assertEquals(0, r.getError().getErrorCode());
		DAOAdResponse ads = (DAOAdResponse)r.getRetObject();
		assertEquals(2, ads.Ads.length);
		assertEquals("https://example.org/cardio", ads.Ads[0].Url);

		// executeSynchronous returns its Response directly, and must carry the same two ads as the
		// callback path.
		Response sync = CommMgr.executeSynchronous(false, new Cookie("EZREADER_GET_ADS", 42), "EZREADER_GET_ADS", new Object[] { Integer.valueOf(42) });
		assertEquals(2, ((DAOAdResponse)sync.getRetObject()).Ads.length);
	}

	@Test
	public void errorEnvelopeAndUnreachableServerReachTheCallerAsErrors() throws Exception
	{
		AtomicReference<Thread> thread = new AtomicReference<>();
		Response unknown = call("NO_SUCH_METHOD", new Object[0], thread);
		assertEquals(-1, unknown.getError().getErrorCode());
		assertEquals("Unknown method: NO_SUCH_METHOD", unknown.getError().getErrorMsg());

		// Once the server is stopped, the next call must fail with a non-zero code and the fixed
		// network message.
		server.stop();
		Response down = call("EZREADER_GET_ADS", new Object[] { Integer.valueOf(42) }, thread);
		assertTrue(down.getError().getErrorCode() != 0);
		assertEquals("Unable to connect to the server. Please try again when there is network coverage.", down.getError().getErrorMsg());
		// The failure must also be delivered on the main thread.
		assertSame(Looper.getMainLooper().getThread(), thread.get());
	}
}
