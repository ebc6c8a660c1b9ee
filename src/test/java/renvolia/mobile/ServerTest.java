package renvolia.mobile;

import java.sql.PreparedStatement;
import java.sql.SQLException;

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
		// Runs after every test, also a failed one, so each test's server is stopped.
		server.stop();
	}

	/** Replaces from with to in a seeded layout's JSON on the server; the number of layouts changed. */
	protected int replaceInLayout(int layoutId, String from, String to) throws SQLException
	{
		// Every occurrence of from is replaced; 0 when no layout has that id.
		try (PreparedStatement sql = server.db().prepareStatement("UPDATE Layout SET Json = REPLACE(Json, ?, ?) WHERE Id = ?"))
		{
			sql.setString(1, from);
			sql.setString(2, to);
			sql.setInt(3, layoutId);
			return sql.executeUpdate();
		}
	}
}
