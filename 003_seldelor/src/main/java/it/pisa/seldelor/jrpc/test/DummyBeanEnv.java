/*
 * Supplies a minimal BeanEnvironment for tests. Its class initializer wires one shared DBDriver to
 * a DummyDBProvider, and all instances share an initially empty Properties object. Config files
 * are looked up on the filesystem first and on the class path second, and both bean lookups return
 * null.
 */
package it.pisa.seldelor.jrpc.test;

import it.pisa.seldelor.jrpc.server.BeanEnvironment;
import it.pisa.seldelor.jrpc.server.db.DBConnectionProvider;
import it.pisa.seldelor.jrpc.server.db.DBDriver;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

public class DummyBeanEnv implements BeanEnvironment
{
  private static final Properties properties = new Properties();
  private static final DBDriver db = new DBDriver();
  static
  {
    // Any Throwable is only printed, so the class still loads; if creation fails, db is left with
    // no connection provider set.
    try
    {
      DBConnectionProvider db_provider = DummyDBProvider.createProvider();
      db.setDBConnectionProvider(db_provider);
    }
    catch (Throwable ex)
    {
      ex.printStackTrace();
    }
  }
  
  public Object getBean(String bean_name)
  {
    return null;
  }
  
  public Object getBeanFromFactory(String factory_args) throws Exception
  {
    return null;
  }
  
  public DBDriver getDBDriver()
  {
    return db;
  }

  public Properties getProperties()
  {
    return properties;
  }
  
  public InputStream getConfigFileAsStream(ClassLoader class_loader, String file_path)
  {
    try
    {
      return new BufferedInputStream(new FileInputStream(file_path));
    }
    catch (FileNotFoundException ex)
    {
      // The class-path fallback runs only when no file exists at file_path, and it yields null if
      // the resource is missing too.
      return class_loader.getResourceAsStream(file_path);
    }
  }
}
