package it.pisa.seldelor.dbinterf2;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Mock object for class DBRecord.
 */
public class MockDBRecord extends DBRecord {

  // Mock for the result of some failed calls.
  private SQLException sqlEx = new SQLException ();

  /** Mock for the autoTrim field */
  private boolean autoTrim;

  /** Mock for the autoUCase field */
  private boolean autoUCase;

  /** Mock for the newRecord field */
  private boolean newRecord;

  /** Mock for the sqlCommand field */
  private String sqlCommand;

  /** Mock for the fld field */
  private Hashtable fld;

  /** Mock for the fldtype field */
  private Hashtable fldtype;

  /** Mock for the rfld field */
  private DBReservedFields rfld;

  /** Mock for the dbType field */
  private String dbType;


  public boolean isReserved(String cname){

    // rfld is set only by setReservedFields, which must be called first.
    return rfld.isReserved(cname);
  }

  public MockDBRecord(){

    super();
  }

  // Costruttore non pubblico...
  protected MockDBRecord(String dbType) throws DBMisuseException, DBSQLException {

    // fld, fldtype and rfld stay null here. isField, keys and remove need setFieldsType or
    // putHashtable first.
    this.dbType = dbType;
    this.newRecord = false;
  }

  protected void write(Object dbConn) throws DBSQLException, DBRecordChangedException, DBMisuseException {

  }

  protected void delete(ResultSet rsl) throws DBSQLException, DBRecordChangedException, DBMisuseException {

  }

  public void setSQLCommand(String s) {

    this.sqlCommand = s;
  }

  public String getSQLCommand() {
    return this.sqlCommand;
  }

  public Hashtable getFieldsType() {
    return this.fldtype;
  }

  public void setFieldsType(Hashtable h) {
    this.fldtype = h;
  }

  public String getDBType() {
    return this.dbType;
  }

  public void setDBType(String t) {
    this.dbType = t;
  }

  public DBReservedFields getReservedFields() {
    return this.rfld;
  }

  public void setReservedFields(DBReservedFields r) {
    this.rfld = r;
  }

  public boolean isNew () {

    return this.newRecord;
  }

  public void setNewRecord(boolean v) {

    this.newRecord = v;
  }

  public void setAutoTrimUCase (boolean v) {

    this.autoTrim = v;
    this.autoUCase = v;
  }

  public void setAutoTrim (boolean v) {

    this.autoTrim = v;
  }

  public boolean getAutoTrim () {

    return this.autoTrim;
  }

  public void setAutoUCase (boolean v) {

    this.autoUCase = v;
  }

  public boolean getAutoUCase () {

    return this.autoUCase;
  }

  public boolean isField (String cname) throws DBSQLException {

    if (this.fldtype.get(cname) == null)
      return false;
    else
      return true;
  }

  public Hashtable getHashtable() {
    return this.fld;
  }

  public Object get (String cname) {

    // Every field reads as "1", whatever the name.
    return "1";    // fondamentalmente, non importa il valore...
  }

  public Integer getInteger (String cname) {

    // Every integer field reads as Integer.MAX_VALUE.
    return new Integer(Integer.MAX_VALUE);    // fondamentalmente, per i campi interi quando all'insert...
  }

  /**
   * Values are discarded, so get() never reflects a put().
   */
  public void put (String cname, Object value) {

  }

  public void putHashtable (Hashtable ht) {

    // The argument is ignored. fld becomes a MockHashtable, which stores nothing, so keys() is
    // always empty afterwards.
    this.fld = new MockHashtable();
  }

  public Enumeration keys() {

    return fld.keys();
  }

  public void remove(String cname) {

    fld.remove(cname);
  }

}
