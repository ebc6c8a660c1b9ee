package renvolia.mobile;

import org.junit.After;
import org.junit.Before;

import renvolia.stubs.server.ReplacementServer;

/** A test against a fresh replacement server (TestHost.startServer), stopped after the test. */
public abstract class ServerTest
{
	protected ReplacementServer server;

	@Before
	public void startServer()
	{
		server = TestHost.startServer();
	}

	@After
	public void stopServer()
	{
		server.stop();
	}
}
