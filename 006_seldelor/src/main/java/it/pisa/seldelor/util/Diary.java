/*
 * Manages an appointment diary for one aid value over an ISASConnection. A weekly template in
 * agenda_piano gives the number of slots for each weekday and hour. setPlan expands that template
 * into agenda_giorni rows with stato "0", numbering each slot by prog. getFree lists the date and
 * hour pairs that still have a stato "0" row, Prenota claims the lowest-numbered free slot by
 * setting stato "1", and Delete removes rows by date. The template is read lazily into weekPlan
 * once and reused for the life of the object, and dates pass between the database and Calendar as
 * yyyy-MM-dd strings.
 */
package it.pisa.seldelor.util;

import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASRecord;

import java.io.Serializable;
import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Description: classe che gestisce l'agenda</p>
 */


public class Diary implements Serializable
{
  private static final Log LOG = LogFactory.getLog(Diary.class);
  private ISASConnection conn=null;
  private String aid = null;
  /**
   * Seven Hashtables indexed Monday=0 to Sunday=6, each mapping an hour key to its number of
   * slots; stays null until initWeekPlan runs.
   */
  private Vector weekPlan = null;
  private ServerUtility su = new ServerUtility();
  private ISASRecord AgendaRec=null;

  public Diary(ISASConnection pConn, String pAid)
  {
    conn = pConn;
    aid = pAid;
  }

  /**
   * Reads the abil_alloca setting for this aid; on failure it logs the error and returns whatever
   * AgendaRec held.
   */
  public ISASRecord Alloca()
  {
    String sel = "SELECT abil_alloca FROM agenda_conf WHERE "+su.addWhere("",1,"aid",7,aid);

    try {
        AgendaRec=conn.readRecord(sel);
        return AgendaRec;
    }
    catch(Exception ex) {
        LOG.error("Diary.Alloca: " + ex);
        return AgendaRec;
    }
    finally {
        // The return value is evaluated before finally runs, so clearing the field does not affect
        // the record handed to the caller.
        try { if ( AgendaRec != null ) AgendaRec = null; }
        catch (Exception ex){ LOG.error("Diary.Alloca(): " + ex); };
    }

  }

  private void initWeekPlan(){
    // This guard loads the template only once; later calls reuse the cached week even if
    // agenda_piano changes.
    if ( weekPlan==null ){
      weekPlan = new Vector();
      for ( int i=0;i<7;i++ )
        weekPlan.add(i,new Hashtable());
      readWeekPlan();
    }
  }

  private void readWeekPlan()
  {
    String sel = "SELECT giorno, ora, num FROM agenda_piano WHERE "+su.addWhere("",1,"aid",7,aid)+" ORDER BY giorno, ora";
    ISASCursor cur = null;

    int p;
    try {
      cur = conn.startCursor(sel);
      while ( cur.next() ){
        ISASRecord rec = cur.getRecord();
        p = ((Integer)rec.get("giorno")).intValue();
        // giorno is taken as 1..7 and shifted to 0..6 to match toWeekDay, so giorno 1 is the
        // Monday entry. A value outside that range throws and ends the read with a logged error,
        // and later rows are not loaded.
        Hashtable ht = (Hashtable)weekPlan.elementAt(p-1);
        // A repeated ora for the same day overwrites the earlier count.
        ht.put(rec.get("ora"), rec.get("num"));
      }
    }
    catch (Exception ex){
        LOG.error("Diary.readWeekPlan(): " + ex);
    }finally{
      try{
        if ( cur!=null) cur.close();
      }
      catch (Exception ex){
        LOG.error("Diary.readWeekPlan(): " + ex);
      }
    }
  }

  public Vector getFree(){
    // The start date defaults to today in dd/MM/yyyy and then goes through formatDbDate like any
    // date a caller passes.
    return getFree(ServerUtility.getTodayDate("dd/MM/yyyy"));
  }

  public Vector getFree(String fromDate){
    return getFree(fromDate,null);
  }
  /*
   * funzione che ritorna un vwctro contenente un rcord per ogni ora/data dove c'è almeno un posto libero
   */
  public Vector getFree(String fromDate,String toDate)
  {
    String w = "";
    Vector all = new Vector();
    w = su.addWhere(w,1,"aid",7,aid);
    w = su.addWhere(w,1,"stato",7,"0");
    w = su.addWhere(w,1,"dtapp",8,conn.formatDbDate(fromDate));
    // A null or empty toDate leaves the range open after fromDate.
    if (toDate!=null && !toDate.equals("") )
        w = su.addWhere(w,1,"dtapp",9,conn.formatDbDate(toDate));

    String sel = "SELECT DISTINCT dtapp, ora FROM agenda_giorni WHERE "+w+" ORDER BY dtapp, ora";
    ISASCursor cur = null;

    try {
      cur = conn.startCursor(sel);
        all = cur.getAllRecord();
    } catch( Exception ex ) {
        LOG.error("Diary.getFree(): " + ex);
    } finally {
        try{ if ( cur != null ) cur.close(); }
        catch ( Exception ex ){ LOG.error("Diary.getFree(): " + ex); }
    }
    // On any error this is still the empty Vector created above, so a failure looks the same to
    // callers as having no free slots.
    return all;
  }

  /**
   * Returns, as yyyy-MM-dd, the date seven days after the latest generated day, or seven days
   * after today when there is none; any error, including a null record, yields an empty string.
   */
  public String SevenDay(){
    String str_data="";
    String sel = "SELECT MAX(dtapp) maxdtapp FROM agenda_giorni WHERE "+su.addWhere("",1,"aid",7,aid);
    try {
        Calendar data = new GregorianCalendar();
        ISASRecord dbr = conn.readRecord(sel);

        if ( dbr.get("maxdtapp") != null)
            data = string2Calendar(((java.sql.Date)dbr.get("maxdtapp")).toString());
        else
            data = string2Calendar(ServerUtility.getTodayDate("yyyy-MM-dd"));

        data.add(Calendar.DATE,7);
        str_data=CalendarToString(data);
        return str_data;
    } catch (Exception ex) {
        LOG.error("Diary.SevenDay(): "+ex);
        return str_data;
    } finally {
        try {
            LOG.debug("Diary.SevenDay(): in finally() ");
        } catch(Exception ex) {
            LOG.error("Diary.SevenDay(): "+ex);
        }
    }
  }

  /**
   * Extends the diary from the day after the latest stored dtapp (or after today if none) up to
   * and including aaaammgg, which must be yyyy-MM-dd. For example, if the last stored day is D and
   * aaaammgg is D plus 2, days D+1 and D+2 are written, each with one row per slot of its weekday
   * template. A target that is not after the start writes nothing. A failure is rethrown as
   * SQLException, and rows written before it stay written.
   */
  public void setPlan(String aaaammgg) throws SQLException {
    String sel = "SELECT MAX(dtapp) maxdtapp FROM agenda_giorni WHERE "+su.addWhere("",1,"aid",7,aid);

    try {
        ISASRecord rec = conn.readRecord(sel);
        Calendar curCal= null;
        if ( rec.get("maxdtapp")==null )
            curCal = string2Calendar(ServerUtility.getTodayDate("yyyy-MM-dd"));
        else
            curCal = string2Calendar(((java.sql.Date)rec.get("maxdtapp")).toString());

        Calendar toCal = string2Calendar(aaaammgg);

        int lAid = new Integer(aid).intValue();
        initWeekPlan();
        // String comparison works here because CalendarToString zero-pads month and day, so for
        // four-digit years lexical order equals date order.
        while ( CalendarToString(curCal).compareTo(CalendarToString(toCal)) < 0 ){
            // Adding the day before writing skips the latest day already stored and includes the
            // target day.
            curCal.add(Calendar.DATE,1);
            Hashtable ht = (Hashtable)weekPlan.elementAt( toWeekDay(curCal.get(Calendar.DAY_OF_WEEK)) );
            String lDtapp = CalendarToString(curCal);
            Enumeration e = ht.keys();

            while( e.hasMoreElements() ){
                // One record object is reused for all slots of an hour, and each write sends its
                // current field values.
                ISASRecord r = conn.newRecord("agenda_giorni");
                String chiave = (String)e.nextElement();

                int lProg=0;
                int prog = ((Integer)ht.get(chiave)).intValue();

                // An hour with num 3 produces rows with prog 1, 2 and 3; prog starts again at 1
                // for each hour.
                for (int i=1;i<=prog;i++){
                    r.put("aid", new Integer(lAid).toString());
                    r.put("dtapp", lDtapp);
                    r.put("ora", chiave);
                    lProg++;
                    r.put("prog", new Integer(lProg).toString());
                    r.put("stato", "0");
                    r.put("tipo", "0");
                    r.put("rif", "");
                    r.put("dtpre", "");
                    r.put("d_rif", "");
                    r.put("d_tipo", "");


                    conn.writeRecord(r);
                }
            }
        }
    }
    catch (Exception ex) {
        LOG.error("Diary.setPlan(): "+ex);
        throw new SQLException("Errore eseguendo una setPlan() - " + ex);
    } finally {
        try { LOG.debug("Diary.setPlan: in finally()");
        } catch(Exception ex) { LOG.error("Diary.setPlan(): "+ex);
        }
    }
  }

  /**
   * Reads fixed positions of a yyyy-MM-dd string. Only the date fields are set, so the time of day
   * stays at the moment of creation. The month is made zero-based because Calendar requires it.
   */
  private Calendar string2Calendar(String d) {
    Calendar c = new GregorianCalendar();
    c.set(toInt(d.substring(0,4)),toInt(d.substring(5,7))-1,toInt(d.substring(8,10)));
    return c;
}

    private int toInt(String v) {
        return new Integer(v).intValue();
    }

    /**
     * Any value that is not a Calendar weekday falls through to 0, which is the Monday index.
     */
    private int toWeekDay(int v) {
        int ret=0;
        switch ( v ){
            case Calendar.SUNDAY :
                ret = 6;
                break;
            case Calendar.MONDAY :
                ret = 0;
                break;
            case Calendar.TUESDAY :
                ret = 1;
                break;
            case Calendar.WEDNESDAY :
                ret = 2;
                break;
            case Calendar.THURSDAY :
                ret = 3;
                break;
            case Calendar.FRIDAY :
                ret = 4;
                break;
            case Calendar.SATURDAY :
                ret = 5;
                break;
        }
        return ret;
        }

  /**
   * Books the free slot with the lowest prog for the date and hour in h, copies tipo, rif and
   * their descriptions from h, stamps dtpre with today's date and stores stato "1". Throws "Nessun
   * posto disponibile" when no stato "0" slot exists. h must hold dtapp and ora as Strings.
   */
  public ISASRecord Prenota(Hashtable h) throws Exception
  {
    String w = "";
    ISASRecord rec=null;

    w = su.addWhere(w,1,"aid",7,aid);
    w = su.addWhere(w,1,"stato",7,"0");
    w = su.addWhere(w,1,"dtapp",7,conn.formatDbDate((String)h.get("dtapp")));
    w = su.addWhere(w,1,"ora",2,(String)h.get("ora"));

    String sel = "SELECT MIN (prog) min FROM agenda_giorni WHERE "+w;

    ISASCursor cur =null;
    try {
      ISASRecord min = conn.readRecord(sel);
      String v = "";
      v = su.addWhere(v,1,"aid",7,aid);
      v = su.addWhere(v,1,"stato",7,"0");
      v = su.addWhere(v,1,"dtapp",7,conn.formatDbDate((String)h.get("dtapp")));
      v = su.addWhere(v,1,"ora",2,(String)h.get("ora"));
      if ( min==null || min.get("min")==null )
        throw new Exception("Nessun posto disponibile");
      // The minimum prog becomes an equality filter so that exactly that slot is read.
      String numero = ((Integer)min.get("min")).toString();
      v = su.addWhere(v,1,"prog",7,numero);
      sel = "SELECT * FROM agenda_giorni WHERE "+v;
      cur = conn.startCursor(sel);
      rec = conn.readRecord(sel);
      if ( rec==null )
        throw new Exception("Nessun posto disponibile");
      rec.put("prog",min.get("min"));
      rec.put("aid",h.get("aid"));
      rec.put("dtapp",rec.get("dtapp"));
      rec.put("ora",h.get("ora"));
      rec.put("stato","1");
      rec.put("tipo",h.get("tipo"));
      rec.put("d_tipo",h.get("d_tipo"));
      rec.put("rif",h.get("rif"));
      rec.put("d_rif",h.get("d_rif"));
      rec.put("dtpre",ServerUtility.getTodayDate("yyyy-MM-dd"));
      conn.writeRecord(rec);
      return rec;
    }catch (Exception ex){
      throw ex;
    }finally{
        try{
        if ( cur!=null) cur.close();
        }catch (Exception ex){
            LOG.error("Diary.Prenota(): "+ex);
        }
    }
  }

    /**
     * Builds yyyy-MM-dd. Calendar months are 0-based, hence the increment, and a day or month
     * under 10 gets a leading zero; for example, month index 2 and day 5 give -03-05.
     */
    private String CalendarToString(Calendar Caldata) {
        String anno = new Integer(Caldata.get(Calendar.YEAR)).toString();
        String giorno = new Integer(Caldata.get(Calendar.DATE)).toString() ;
        int int_giorno = Caldata.get(Calendar.DATE);
        if (int_giorno <= 9) {
            giorno = "0"+giorno;
        }
        int int_mese=Caldata.get(Calendar.MONTH);
        int_mese++;
        String mese = new Integer(int_mese).toString();
        if (int_mese <= 9) {
            mese="0"+mese;
        }
        return anno+"-"+mese+"-"+giorno;
    }

/**
 * Collects every row matching the aid and the date condition on data, and calls deleteAll with
 * each row's fields; the first failure stops the loop and is rethrown as SQLException.
 */
public void Delete(String data) throws SQLException {
  String w = "";
  ISASRecord rec=null;

  w = su.addWhere(w,1,"aid",7,aid);
  w = su.addWhere(w,1,"dtapp",9,conn.formatDbDate(data));
  String sel = "SELECT * FROM agenda_giorni WHERE "+w;
  ISASCursor dbcur = null;
  try {
    dbcur = conn.startCursor(sel);
    Vector vdbr = dbcur.getAllRecord();
    ISASRecord dbr = null;
    Enumeration senum = vdbr.elements();
    while (senum.hasMoreElements())
    {
      dbr = (ISASRecord)senum.nextElement();
      deleteAll(dbr.getHashtable());
    }
  } catch (Exception ex) {
    LOG.error("Delete(): " + ex);
    throw new SQLException("Errore eseguendo una Delete() - " + ex);
  } finally {
    try {
      if ( dbcur != null ) dbcur.close();
    } catch(Exception ex) {
      LOG.error("Delete(): " + ex);
    }
  }
}

/**
 * Reads one record with this aid and the row's dtapp and deletes it, so each row found by Delete
 * removes one record on its date. h must hold dtapp as a java.sql.Date.
 */
private void deleteAll(Hashtable h) throws SQLException {
  try {
    String w = "";
    String data = ((Date)h.get("dtapp")).toString();
    ISASRecord rec=null;
    w = su.addWhere(w,1,"aid",7,aid);
    w = su.addWhere(w,1,"dtapp",7,conn.formatDbDate(data));
    String sel = "SELECT * FROM agenda_giorni WHERE "+w;
    ISASRecord dbr = conn.readRecord(sel);
    conn.deleteRecord(dbr);
  }
  catch ( Exception e1 )
  { LOG.error("deleteAll(): " + e1);
    throw new SQLException("Errore eseguendo una delete() - " + e1); }
}
}
