package renvolia.mobile.framework;

import java.util.Vector;

import renvolia.mobile.framework.serialization.DAOInstanceData;

/**
 * An event's local database. SQL takes "?" placeholders bound to params in order; "@ctx" stands
 * for the current user's id.
 */
public interface IDevStore
{
	/** Runs a query (or a statement) and returns one DAOInstanceData per row in RecordList, each
	 * holding a DAOPropertyData per column (Path = column name, Value = text). */
	DAOInstanceData getRowsForRawSQL(String sql, String[] params);
	/** Runs a statement; params are bound in order (null for none). */
	void execRawSql(String sql, Vector params, Object unused);
	/** Stores the image at source (a URL or file) under name in the app's files and returns its path. */
	String storeImage(String source, String name);
	/**
	 * StoreMgr.resetAll closes every cached store and then forgets it, so the next getDevStore
	 * asks the factory for a new one.
	 */
	void CloseDB();
}
