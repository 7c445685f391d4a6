package it.pisa.seldelor.dbinterf2;

import java.sql.ResultSet;

/**
 * Mock object for class DBCursorLock.
 *
 * @see DBCursorLock
 */
public class MockDBCursorLock extends MockDBCursor {

  // Non public as is responsibility to DBConnection to issue DBCursor instances.
  protected MockDBCursorLock (String resultString, String dbtype) throws DBMisuseException, DBSQLException {

  	// This behaves exactly like MockDBCursor. The subclass only lets startCursorLock return a
  	// DBCursorLock.
  	super (resultString,dbtype);
  }

  // Non public as is responsibility to DBConnection to issue DBCursor instances.
  protected MockDBCursorLock (ResultSet resultSet, String dbtype) throws DBMisuseException, DBSQLException {

  	super (resultSet,dbtype);
  }

}
