package renvolia.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import renvolia.mobile.framework.ConfigStrings;
import renvolia.stubs.server.ReplacementServer;

/**
 * What the host does for a test: starts the replacement server on a free 127.0.0.1 port, points
 * the app at it, and runs the main looper while background work finishes.
 */
public final class TestHost
{
	private TestHost()
	{
	}

	/**
	 * A fresh server with its seed; ConfigStrings.STR_URL points at it. Each test is a fresh
	 * process with its own data directories, while FileProvider keeps the roots it read first in
	 * a static cache: that cache is emptied here.
	 */
	public static ReplacementServer startServer()
	{
		try {
			// Held by field name; a root cached by an earlier test points into that test's
			// directories and would map this test's files wrongly.
			Field roots = FileProvider.class.getDeclaredField("sCache");
			roots.setAccessible(true);
			((Map<?, ?>) roots.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// Port 0 takes any free port; baseUrl() reports the one chosen.
		ReplacementServer server = ReplacementServer.start(0);
		ConfigStrings.STR_URL = server.baseUrl();
		return server;
	}

	/** Runs the main looper until cond holds; false when timeoutMs passes first. */
	public static boolean waitFor(BooleanSupplier cond, long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (true)
		{
			// Runs everything due on the main thread, where the background work posts its results,
			// before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			// The condition is checked at least once, even with a timeout of 0.
			if (System.currentTimeMillis() > end)
				return false;
			try {
				// Gives background threads time between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Runs the main looper for ms milliseconds. */
	public static void idleFor(long ms)
	{
		// Never ends early: always the full ms, about one idle per 20 ms.
		waitFor(() -> false, ms);
	}
}
