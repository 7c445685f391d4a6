/*
 * Caches, for each table name, a map from column name to the Java type reported by ISASMetaInfo,
 * loading a table on first request or on forced refresh. The single instance is created lazily in
 * a synchronized getInstance. Lookups need a connection only when a load is needed, and load
 * failures are swallowed.
 */
package it.pisa.seldelor.AsterLogin.util;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASMetaInfo;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

public class DbCampiSingleton
{
	private static DbCampiSingleton instance = null;
	/**
	 * Static, but created in the private constructor, so it exists only after getInstance has run
	 * once.
	 */
	private static Hashtable cache;

	private DbCampiSingleton()
	{
		super();
		cache = new Hashtable();
	}

	public static synchronized DbCampiSingleton getInstance()
	{
	//if class is not initialized, this will initialize it
		if ( instance == null )
		{
			instance = new DbCampiSingleton();
		}
		return instance;
	}


	public Hashtable getCachedTable(ISASConnection dbc, String table) throws SQLException
	{
		return getCachedTable( dbc,  table,  false);
	}

	public Hashtable getCachedTable(ISASConnection dbc, String table, boolean forceRefresh) throws SQLException
	{
		// On a miss or forced refresh with a null connection, IllegalArgumentException is thrown;
		// otherwise the cached map is returned without any database access.
		Hashtable en = (Hashtable) cache.get(table);
		if ( en == null || forceRefresh)
		{
			// controllo inziale sulla connessione
			if ( dbc == null )
				throw new IllegalArgumentException("Impossibile caricare la tabella con connessione nulla...");

			// A failed load leaves the cache untouched: a miss returns null, and a refresh returns
			// the previous map.
			try {
				en = getTable(dbc,table);
				cache.put(table, en);
			} catch (SQLException e) {
			}
		}
		return en;
	}


	private Hashtable getTable(ISASConnection dbc, String table) throws SQLException
	{
		Hashtable ris = new Hashtable();
		// Any Throwable from the metadata calls is rethrown as SQLException; a null field
		// enumeration yields an empty map, which is then cached.
		try
		{
			ISASMetaInfo meta = new ISASMetaInfo( dbc,  table);
			Enumeration en = meta.getCampi();
			if ( en!=null){
				while (en.hasMoreElements())
				{
					String key = (String) en.nextElement();
					ris.put(key, meta.getJavaType(key));
				}
				return ris;
			}
		}
		catch (Throwable e) { throw new SQLException(String.valueOf(e)); }
		return ris;
	}


	public boolean exist (String table, String field)
	{
	return exist(null,table,field);
	}


	/**
	 * Returns false when the table cannot be loaded, including the null-connection case of the
	 * two-argument overload for a table not yet cached.
	 */
	public boolean exist (ISASConnection dbc, String table, String field)
	{
		Hashtable en = null;
		try
		{ en = getCachedTable( dbc, table);}
		catch(SQLException e) { }
		catch(IllegalArgumentException e) { }

		return (en !=null) ? en.get(field)!= null : false;
	}

	/**
	 * Reloads every cached table name with forceRefresh; a table whose reload fails keeps its old
	 * map.
	 */
	public void refresh(ISASConnection dbc)
	{
		//ricarica dalla connessione tutte le tabelle gia' presenti in cache
		Enumeration en=cache.keys();
		while ( en.hasMoreElements())
		{
			String nomeTabella = (String) en.nextElement();
			try
			{getCachedTable(dbc, nomeTabella, true);}
			catch(SQLException e) { }
		}
	}

	}
