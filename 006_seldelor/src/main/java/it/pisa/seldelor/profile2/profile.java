/*
 * Static store shared by the whole process for the client's session state: a parameter table, the
 * login credentials, the ISAS user used for permission checks and an applet context. putISASUser
 * and login must run before canIUse, amIAdmin, getUserName, getPassword or getFopUrl, because
 * those dereference the stored objects. The login cookie is an ordinary parameter under the
 * yCOOKIE key; DUMMY means no cookie and ERROR means a rejected one.
 */
package it.pisa.seldelor.profile2;

import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.isas2.ISASUser;
import it.pisa.seldelor.isas2.ISASUserLite;
import it.pisa.seldelor.util.DocumentConnection;
import it.pisa.seldelor.util.cariTable;

import java.applet.AppletContext;
import java.util.Hashtable;

import javax.swing.JApplet;

public class profile {
  private final static String COOKIE_PARAM    = "yCOOKIE";
  private final static String COOKIE_VOID     = "DUMMY";
  private final static String COOKIE_WRONG    = "ERROR";

  public final static String CONNECTION = "class4connection";
  public final static String CLIENT_INTERFACE = "client_interface";

  private static myLogin login=null;
  private static ISASUser isas=null;

  private static cariTable t = new cariTable();
  private static AppletContext applet = null; // null di default

  public profile() {
  }
  // funzioni per la gestione dei parametri
  public static void putParameters(Hashtable h){
    // Replaces the whole table, so parameters put earlier are dropped.
    t=new cariTable(h);
  }
  public static Hashtable getParameters(){
    return t.getHashtable();
  }
  public static void putParameter(String Key,String param){
    t.put(Key,param);
  }
  public static void putParameter(String Key,Object param){
    t.put(Key,param);
  }
  public static String getParameter(String key){
    return t.get(key);
  }
  public static Object getObject(String key){
    return t.getObject(key);
  }
  public static void putISASUser(ISASUser isa){
    isas=isa;
  }
  public static ISASUser getISASUser(){
    return isas;
  }
  
  public static void putAppletContext(JApplet app){
	// Only the applet's context is kept, not the applet; app must not be null.
	applet = app.getAppletContext();
  }
  
  public static AppletContext getAppletContext(){
	return applet;
  }

  public static boolean canIUse(String table,String op){
    return isas.canIUse(table,op);
  }

  public static boolean amIAdmin(){
    // Admin status is checked as permission on a reserved pseudo-table name.
    return isas.canIUse("xxxAMIADMINxxx");
  }

  // verifica se l'utente ha i permessi sul record corrente.
  public static boolean canIWrite(ISASRecord is) {
    boolean b=false;
    try {
      // Any failure, including a null ISAS user or one that is not an ISASUserLite, gives false.
      b=((ISASUserLite)isas).canIWrite(is);
    }catch (Exception e) {
      b=false;
    }
    return b;
  }

  // funzioni per la gestione della login (non ISAS)
  public static void login(String User,String Pass){
    login=new myLogin();
    // The result of put is ignored, so the new myLogin replaces the previous one whatever the
    // checks return.
    login.put(User,Pass);
  }
  public static String getUserName(){
    return login.getUser();
  }
  public static String getPassword(){
    return login.getPassword();
  }

  public static ISASUser getISAUser(){
    return isas;
  }
  public static myLogin getMyLogin(){
    return login;
  }
  public static void putLoginCookie(String COOKIE){
    // A null cookie or any case variant of DUMMY is stored as DUMMY, so the cookie parameter is
    // set after every call.
    if (COOKIE==null || COOKIE.equalsIgnoreCase(COOKIE_VOID))
       putParameter(COOKIE_PARAM,COOKIE_VOID);
    else
       putParameter(COOKIE_PARAM, COOKIE);
  }
  public static boolean isLoginCookie(){
    if (getParameter(COOKIE_PARAM) != null &&
        !getParameter(COOKIE_PARAM).equalsIgnoreCase(COOKIE_VOID))
        return true;
    else
        return false;
  }
  public static boolean isValidCookie(){
    // Unlike isLoginCookie, this also treats ERROR, in any case, as not valid.
    if (getParameter(COOKIE_PARAM) != null && !getParameter(COOKIE_PARAM).equalsIgnoreCase(COOKIE_VOID) &&
        !getParameter(COOKIE_PARAM).equalsIgnoreCase(COOKIE_WRONG))
        return true;
    else
        return false;
  }

  public static String getFopUrl(String ejbname, String ejbmethod, String foreport) {
	// Built from the "fop" parameter, with user name and password passed through
	// DocumentConnection.encode; ejbname, ejbmethod and foreport are appended as given.
	String fopurl =
		getParameter("fop") + "?EJB=" + ejbname + "&METHOD=" + ejbmethod +
		"&REPORT=" + foreport + "&USER=" + DocumentConnection.encode(getUserName()) +
		"&ID509=" + DocumentConnection.encode(getPassword());
        return fopurl;
  }
}
