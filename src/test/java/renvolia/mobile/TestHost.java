package renvolia.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

	/** A fresh server with its seed; ConfigStrings.STR_URL points at it. */
	public static ReplacementServer startServer()
	{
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
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Runs the main looper for ms milliseconds. */
	public static void idleFor(long ms)
	{
		waitFor(() -> false, ms);
	}
}
