package it.pisa.seldelor.jrpc.test;

import it.pisa.seldelor.jrpc.server.standalone.SimpleDBAddress;

/**
 * Address of a test database, as read from "jrpc.db.properties".
 */
public class DummyDBAddress extends SimpleDBAddress
{
  public DummyDBAddress(String driver_name, String conn_string, String db_type)
  {
    super(driver_name, conn_string, db_type);
  }
}
