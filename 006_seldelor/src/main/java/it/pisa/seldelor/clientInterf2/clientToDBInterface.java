/*
 * Sends an operation name plus request payloads to a remote servlet through a connection object
 * chosen at runtime, and reads back one serialized object as the result. Each request helper packs
 * op and its arguments into a Serializable array, posts it with cn.postObjects, reads a single
 * object from the returned stream, checks it, casts it, closes the stream and logs the elapsed
 * time; ReadVector is the one helper that skips the ExceptionManager check. The public methods at
 * the end only supply a default operation name, or add paging bounds, and then delegate to these
 * helpers. All helpers share the in field, which each call overwrites with its own reply stream.
 * Failure handling differs: some helpers show a cariInfoDialog and return null, while others throw
 * a generic Exception.
 */
package it.pisa.seldelor.clientInterf2;

import it.pisa.seldelor.exception.CariException;
import it.pisa.seldelor.exception.ExceptionManager;
import it.pisa.seldelor.io2.connection;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.profile2.profile;
import it.pisa.seldelor.swing2.JCariPaginate;
import it.pisa.seldelor.swing2.cariInfoDialog;

import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Titolo:      JWEB
 * </p>
 *
 * <p>
 * Descrizione:  Classe che colloquia col db (nella macchina remota) per
 * l'esecuzione di frammenti di codice SQL
 * </p>
 *
 */
public class clientToDBInterface extends clientInterface {
    /**
     * One logger for every instance; it records both the error reports of the helpers and the
     * timing line built by printElapsedTime.
     */
    private final static Log LOG = LogFactory.getLog(clientToDBInterface.class);

    /**
     * Transport used by every request; the constructor picks its concrete class by name, and if
     * that fails it keeps its null value.
     */
    private connection cn = null;

    /**
     * Reply stream of the latest request; each helper replaces it with the stream from postObjects
     * and closes it on every exit of its read step, so it never refers to an earlier call.
     */
    ObjectInputStream in = null;  // catturazione della risposta della servlet

    /**
     * Registra nel log il tempo impiegato per l'esecuzione
     *
     * @param startTime Istante di tempo
     */
    private void printElapsedTime(long startTime, String op, String servlet) {
        // Measured after the reply was read and the stream closed, so the figure covers posting,
        // transfer and deserialization together.
        long elapsedTime = System.currentTimeMillis() - startTime;

        // il secondo token dell'indirizzo, separato da '#', e' la chiave da registrare
        StringTokenizer rowSer = new StringTokenizer(servlet, "#");
        rowSer.nextToken();
        String cKey = rowSer.nextToken();

        // Calendar.MONTH is zero-based, hence the +1 below; numbers are appended without zero
        // padding, so minute 5 prints as "5" and the line reads year/month/day
        // hour:min:sec|elapsedMs|key|op| followed by a newline.
        Calendar now = Calendar.getInstance();
        String toPrint = new StringBuffer().append(now.get(Calendar.YEAR))
                                           .append("/")
                                           .append((now.get(Calendar.MONTH) +
                                                   1)).append("/")
                                           .append(now.get(Calendar.DAY_OF_MONTH))
                                           .append(" ")
                                           .append(now.get(Calendar.HOUR_OF_DAY))
                                           .append(":")
                                           .append(now.get(Calendar.MINUTE))
                                           .append(":")
                                           .append(now.get(Calendar.SECOND))
                                           .append("|")
                                           .append(elapsedTime)
                                           .append("|")
                                           .append(cKey)
                                           .append("|")
                                           .append(op)
                                           .append("|\n")
                                           .toString();
        LOG.info(new StringBuffer().append("printElapsedTime(): ").append(toPrint).toString());
    }

    /**
     * Istanzia la connessione indicata dal parametro class4connection
     */
    public clientToDBInterface() {
        // The profile parameter "class4connection" must name a class with a public no-argument
        // constructor that implements connection.
        try {
            profile p = new profile();
            String s = p.getParameter("class4connection");

            // A null or unknown class name makes this throw; the exception is caught below.
            Class cClass = Class.forName(s);

            // A class that is not a connection fails here with ClassCastException, also caught
            // below.
            cn = (connection) cClass.newInstance();
        } catch (Exception e) {
            // Any failure is only logged: the object is still created, with cn left null.
            LOG.error(new StringBuffer().append("clientToDBInterface(): errore ")
                .append(e.toString()).toString());
        }
    }

    /**
     * Invia la richiesta alla servlet e restituisce il Vector ricevuto
     *
     * @param op String
     * @param URLServlet String
     * @param ht Hashtable
     * @throws Exception
     * @throws CariException
     * @return Vector
     */
    Vector execReqVector(String op, String URLServlet,
                         Hashtable ht) throws Exception, CariException {

        // The array order, op first and payload second, is what the servlet receives; the cast
        // fails with ClassCastException before any network traffic if ht is not Serializable,
        // while a null ht is sent as null.
        Serializable[] objs = {(Serializable) op, (Serializable) ht};

        // Any exception from postObjects below is outside the try, so it reaches the caller
        // unlogged and without a dialog.
        long startTime = java.lang.System.currentTimeMillis();

        in = cn.postObjects(URLServlet, objs);

        // recezione oggetti ------------------------------------------------------------

        Vector r = null;
        // Only one object is read per request; anything further the servlet writes is ignored when
        // the stream is closed.
        Object o = null;

        // The raw reply goes to ExceptionManager.manageException before the cast, so a
        // CariException arising there is handled by the first catch rather than the generic one.
        try {
            o = in.readObject();
            ExceptionManager.manageException(o);
            r = (Vector) o;
        } catch (CariException ce) {
            LOG.error(new StringBuffer().append("execReqVector(1): ").append(ce).toString());
            in.close();
            throw ce;
        } catch (Exception e) {
            // Every other failure, including a reply that is not a Vector (ClassCastException),
            // shows a cariInfoDialog with the exception text and returns null without logging the
            // elapsed time.
            LOG.error(new StringBuffer().append("execReqVector(2): ").append(e).toString());
            new cariInfoDialog(null, "Errore sulla connessione:\n"+e.toString(), "Errore!").show();
            in.close();
            return null;
            
        }
        
        // Success path close; together with the two catch branches the stream is closed exactly
        // once whichever way the read ends.
        in.close();

        // A null reply is reported with a dialog but is not an error here: null is still returned
        // and the timing is still logged.
        if (r == null) {
            LOG.error("execReqVector(3): r == null!");
            new cariInfoDialog(null, "Risultato nullo", "Errore!").show();
        }

        // Timing is recorded only for calls that reach this point, so failed reads never appear in
        // the timing log.
        printElapsedTime(startTime, op, URLServlet);

        return (r);
    }



    /**
     * Invia la richiesta alla servlet e restituisce il Vector ricevuto
     *
     * @param op String
     * @param URLServlet String
     * @param ht Vector
     * @throws Exception
     * @throws CariException
     * @return Vector
     */
    Vector execReqVector(String op, String URLServlet,
                                Vector ht) throws Exception, CariException {

        // Same two-element layout and error handling as the Hashtable variant, with a Vector as
        // payload.
        Serializable[] objs = {(Serializable) op, (Serializable) ht};

        long startTime = java.lang.System.currentTimeMillis();

        in = cn.postObjects(URLServlet, objs);

        // recezione oggetti ------------------------------------------------------------
        Vector r = null;
        Object o = null;

        // A reply of another type fails the cast and takes the dialog-and-null branch below.
        try {
            o = in.readObject();
            ExceptionManager.manageException(o);
            r = (Vector) o;
        } catch (CariException ce) {
            LOG.error(new StringBuffer().append("execReqVector(4): ").append(ce).toString());
            in.close();
            throw ce;
        } catch (Exception e) {
            LOG.error(new StringBuffer().append("execReqVector(5): ").append(e).toString());
            new cariInfoDialog(null, "Errore sulla connessione:\n"+e.toString(), "Errore!").show();
            in.close();
            return null;
        }
        
        in.close();

        // As in the Hashtable variant, a null reply is returned to the caller after the dialog.
        if (r == null) {
            LOG.error("execReqVector(6): r == null!");
            new cariInfoDialog(null, "Risultato nullo", "Errore!").show();
        }

        printElapsedTime(startTime, op, URLServlet);

        return (r);
    }


    /**
     * Invia la richiesta alla servlet e restituisce l'oggetto ricevuto
     *
     * @param op String
     * @param URLServlet String
     * @param ht Object
     * @throws Exception
     * @throws CariException
     * @return Object
     */
    public Object execReqObject(String op, String URLServlet,
                                Object ht) throws
            Exception, CariException {

        // ht may be any object, but it must be Serializable or null or this cast throws before
        // posting.
        Serializable[] objs = {(Serializable) op, (Serializable) ht};

        long startTime = java.lang.System.currentTimeMillis();

        // Writes op, URL and the payload's toString to standard output on every call, separately
        // from the logger.
        System.out.println("clientToDbInterface("+op+", "+URLServlet+", "+ht+")");

        in = cn.postObjects(URLServlet, objs);

        // recezione oggetti ------------------------------------------------------------

        Object r = null;

        // No cast is applied, so the reply is returned as whatever type the servlet wrote.
        try {
            r = in.readObject();
            ExceptionManager.manageException(r);
        } catch (CariException ce) {
            LOG.error(new StringBuffer().append("execReqObject(7): ").append(ce).toString());
            in.close();
            throw ce;
        } catch (Exception e) {
            // Non-CariException failures show a dialog and return null, the same as the Vector
            // helpers.
            LOG.error(new StringBuffer().append("execReqObject(8): ").append(e).toString());
            new cariInfoDialog(null, "Errore sulla connessione:\n"+e.toString(), "Errore!").show();
            in.close();
            return null;
            
        }
        in.close();

        // A null reply still reaches the caller after the dialog and the timing line.
        if (r == null) {
            LOG.error("execReqObject(9): r == null!");
            new cariInfoDialog(null, "Risultato nullo", "Errore!").show();
        }

        printElapsedTime(startTime, op, URLServlet);

        return (r);
    }



    /**
     * Invia la richiesta alla servlet e restituisce il record ricevuto
     *
     * @param op String
     * @param URLservlet String
     * @param ht ISASRecord
     * @throws Exception
     * @throws CariException
     * @return ISASRecord
     */
    ISASRecord execReqISAS(String op, String URLservlet,
                           ISASRecord ht) throws Exception, CariException {

        // Two-element layout with an ISASRecord payload, which must be Serializable.
        Serializable[] objs = {(Serializable) op, (Serializable) ht};

        long startTime = java.lang.System.currentTimeMillis();

        in = cn.postObjects(URLservlet, objs);

        // recezione oggetti ------------------------------------------------------------

        ISASRecord r = null;
        Object o = null;

        // The reply must be an ISASRecord; any other type falls into the generic catch.
        try {
            o = in.readObject();
            ExceptionManager.manageException(o);
            r = (ISASRecord) o;
        } catch (CariException ce) {
            LOG.error(new StringBuffer().append("execReqISAS(10): ").append(ce).toString());
            in.close();
            throw ce;
        } catch (Exception e) {
            // Connection or type failures show a dialog and return null, so callers such as update
            // get null in that case.
            LOG.error(new StringBuffer().append("execReqISAS(11): ").append(e).toString());
            new cariInfoDialog(null, "Errore sulla connessione:\n"+e.toString(), "Errore!").show();
            in.close();
            return null;
            
        }
        in.close();

        // A null reply is likewise returned after the dialog, so null from this helper can mean
        // either outcome.
        if (r == null) {
            LOG.error("execReqISAS(12): r == null!");
            new cariInfoDialog(null, "Risultato nullo", "Errore!").show();
        }

        printElapsedTime(startTime, op, URLservlet);

        return (r);
    }

    /**
     * Invia la richiesta alla servlet e restituisce il record ricevuto
     *
     * @param op String
     * @param URLservlet String
     * @param ht Hashtable
     * @param hv Vector
     * @throws Exception
     * @throws CariException
     * @return ISASRecord
     */
    ISASRecord execReqISAS_Vector(String op, String URLservlet,
                                  Hashtable ht,
                                  Vector hv) throws Exception, CariException {

        // Three-element layout in the order op, ht, hv.
        Serializable[] objs = {(Serializable) op, (Serializable) ht,
                              (Serializable) hv};

        long startTime = java.lang.System.currentTimeMillis();

        in = cn.postObjects(URLservlet, objs);

        // recezione oggetti ------------------------------------------------------------

        ISASRecord r = null;
        Object o = null;

        // Checked and cast as in the other ISASRecord helpers.
        try {
            o = in.readObject();
            ExceptionManager.manageException(o);
            r = (ISASRecord) o;
        } catch (CariException ce) {
            LOG.error(new StringBuffer().append("execReqISAS_Vector(13): ").append(ce).toString());
            in.close();
            throw ce;
        } catch (Exception e) {
            // Unlike the dialog helpers, any non-CariException failure is replaced by a plain
            // Exception "Errore in Connessione"; the original cause survives only in the log and
            // no dialog is shown.
            LOG.error(new StringBuffer().append("execReqISAS_Vector(14): ").append(e).toString());
            in.close();
            throw new Exception("Errore in Connessione");
        }
        in.close();

        // A null reply becomes an exception whose message says records may have been modified
        // earlier, and no timing is logged.
        if (r == null) {
            LOG.error("execReqISAS_Vector(15): r == null!");
            throw new Exception("Nessun Risultato:\n" +
                                "la richiesta potrebbe aver coinvolto uno o piu' record " +
                                "precedentemente modificati");

        }

        printElapsedTime(startTime, op, URLservlet);

        return (r);
    }

    /**
     * Same flow as the Hashtable and Vector record helper, but the first payload is an ISASRecord,
     * giving the layout op, dbr, hv.
     */
    ISASRecord execNewReqISAS_Vector(String op, String URLservlet,
                                     ISASRecord dbr,
                                     Vector hv) throws Exception, CariException {

        Serializable[] objs = {(Serializable) op, (Serializable) dbr,
                              (Serializable) hv};

        long startTime = java.lang.System.currentTimeMillis();

        in = cn.postObjects(URLservlet, objs);

        // recezione oggetti ------------------------------------------------------------

        ISASRecord r = null;
        Object o = null;

        // Same check, cast and error mapping as the other throwing record helpers.
        try {
            o = in.readObject();
            ExceptionManager.manageException(o);
            r = (ISASRecord) o;
        } catch (CariException ce) {
            LOG.error(new StringBuffer().append("execNewReqISAS_Vector(16): ").append(ce).toString());
            in.close();
            throw ce;
        } catch (Exception e) {
            LOG.error(new StringBuffer().append("execNewReqISAS_Vector(17): ").append(e).toString());
            in.close();
            throw new Exception("Errore in Connessione");
        }
        in.close();

        // A null reply becomes the same "Nessun Risultato" exception.
        if (r == null) {
            LOG.error("execNewReqISAS_Vector(18): r == null!");
            throw new Exception("Nessun Risultato:\n" +
                                "la richiesta potrebbe aver coinvolto uno o piu' record " +
                                "precedentemente modificati");
        }

        printElapsedTime(startTime, op, URLservlet);

        return (r);
    }

    /**
     * Four-element layout op, ht, hv, vh; the error handling is the same as in the three-element
     * overload.
     */
    ISASRecord execReqISAS_Vector(String op, String URLservlet,
                                  Hashtable ht,
                                  Vector hv,
                                  Vector vh) throws Exception, CariException {
        Serializable[] objs = {(Serializable) op, (Serializable) ht,
                              (Serializable) hv, (Serializable) vh};

        long startTime = java.lang.System.currentTimeMillis();

        in = cn.postObjects(URLservlet, objs);

        // recezione oggetti ------------------------------------------------------------

        ISASRecord r = null;
        Object o = null;

        // A reply that is not an ISASRecord ends in "Errore in Connessione".
        try {
            o = in.readObject();
            ExceptionManager.manageException(o);
            r = (ISASRecord) o;
        } catch (CariException ce) {
            LOG.error(new StringBuffer().append("execReqISAS_Vector(19): ").append(ce).toString());
            in.close();
            throw ce;
        } catch (Exception e) {
            LOG.error(new StringBuffer().append("execReqISAS_Vector(20): ").append(e).toString());
            in.close();
            throw new Exception("Errore in Connessione");
        }
        in.close();

        // Null replies throw instead of returning null.
        if (r == null) {
            LOG.error("execReqISAS_Vector(21): r == null!");
            throw new Exception("Nessun Risultato:\n" +
                                "la richiesta potrebbe aver coinvolto uno o piu' record " +
                                "precedentemente modificati");

        }

        printElapsedTime(startTime, op, URLservlet);

        return (r);
    }

    /**
     * Four-element layout op, dbr, hv, vh, with the record instead of a Hashtable first.
     */
    ISASRecord execNewReqISAS_Vector(String op, String URLservlet,
                                     ISASRecord dbr,
                                     Vector hv,
                                     Vector vh) throws Exception,
            CariException {

        Serializable[] objs = {(Serializable) op, (Serializable) dbr,
                              (Serializable) hv, (Serializable) vh};

        long startTime = java.lang.System.currentTimeMillis();

        in = cn.postObjects(URLservlet, objs);

        // recezione oggetti ------------------------------------------------------------

        ISASRecord r = null;
        Object o = null;

        // Same check, cast and error mapping as the other throwing record helpers.
        try {
            o = in.readObject();
            ExceptionManager.manageException(o);
            r = (ISASRecord) o;
        } catch (CariException ce) {
            LOG.error(new StringBuffer().append("execNewReqISAS_Vector(22): ").append(ce).toString());
            in.close();
            throw ce;
        } catch (Exception e) {
            LOG.error(new StringBuffer().append("execNewReqISAS_Vector(23): ").append(e).toString());
            in.close();
            throw new Exception("Errore in Connessione");
        }
        in.close();

        // Null replies throw the "Nessun Risultato" exception here too.
        if (r == null) {
            LOG.error("execReqISAS_Vector(24): r == null!");
            throw new Exception("Nessun Risultato:\n" +
                                "la richiesta potrebbe aver coinvolto uno o piu' record " +
                                "precedentemente modificati");
        }

        printElapsedTime(startTime, op, URLservlet);

        return (r);
    }

    /**
     * Two-element layout op, hv; the reply is still a single ISASRecord, not a Vector.
     */
    ISASRecord execReqISAS_Vector(String op, String URLservlet, Vector hv) throws
            Exception, CariException {

        Serializable[] objs = {(Serializable) op, (Serializable) hv};

        long startTime = java.lang.System.currentTimeMillis();

        in = cn.postObjects(URLservlet, objs);

        // recezione oggetti ------------------------------------------------------------

        ISASRecord r = null;
        Object o = null;

        // A wrong reply type or read failure becomes "Errore in Connessione".
        try {
            o = in.readObject();
            ExceptionManager.manageException(o);
            r = (ISASRecord) o;
        } catch (CariException ce) {
            LOG.error(new StringBuffer().append("execReqISAS_Vector(25): ").append(ce).toString());
            in.close();
            throw ce;
        } catch (Exception e) {
            LOG.error(new StringBuffer().append("execReqISAS_Vector(26): ").append(e).toString());
            in.close();
            throw new Exception("Errore in Connessione");
        }
        in.close();

        // Null replies throw here as well.
        if (r == null) {
            LOG.error("execReqISAS_Vector(27): r == null!");
            throw new Exception("Nessun Risultato:\n" +
                                "la richiesta potrebbe aver coinvolto uno o piu' record " +
                                "precedentemente modificati");

        }

        printElapsedTime(startTime, op, URLservlet);

        return (r);
    }

    /**
     * Reached when the argument's static type is Hashtable; errors throw "Errore in Connessione"
     * without a dialog, but a null reply is not checked and is returned as null.
     */
    ISASRecord execReqISAS(String op, String URLServlet,
                           Hashtable ht) throws Exception, CariException {
        Serializable[] objs = {(Serializable) op, (Serializable) ht};

        long startTime = java.lang.System.currentTimeMillis();

        in = cn.postObjects(URLServlet, objs);

        // recezione oggetti ------------------------------------------------------------

        ISASRecord r = null;
        Object o = null;
        // Same check and cast as the other record helpers.
        try {
            o = in.readObject();
            ExceptionManager.manageException(o);
            r = (ISASRecord) o;
        } catch (CariException ce) {
            LOG.error(new StringBuffer().append("execReqISAS(28): ").append(ce).toString());
            in.close();
            throw ce;
        } catch (Exception e) {
            LOG.error(new StringBuffer().append("execReqISAS(29): ").append(e).toString());
            in.close();
            throw new Exception("Errore in Connessione");
        }
        in.close();

        // Timing is logged even when r is null, since there is no null check before it.
        printElapsedTime(startTime, op, URLServlet);
        return (r);
    }

    /**
     * Sends only op; the reply bypasses ExceptionManager, and any read or cast failure becomes
     * "Errore in Connessione".
     */
    public Vector ReadVector(String op, String servlet) throws Exception {
        // A one-element array, so the servlet gets no payload after op.
        Serializable[] objs = {(Serializable) op};

        long startTime = java.lang.System.currentTimeMillis();

        in = cn.postObjects(servlet, objs);

        // recezione oggetti ------------------------------------------------------------
        Vector r = null;
        Object o = null;

        // A null reply casts cleanly and is returned as null; any non-Vector reply throws
        // ClassCastException into the catch.
        try {
            o = in.readObject();
            r = (Vector) o;
        } catch (Exception e) {
        	
            LOG.error(new StringBuffer().append("ReadVector(31): ").append(e).toString());
            in.close();
            throw new Exception("Errore in Connessione");

        }
        in.close();

        printElapsedTime(startTime, op, servlet);
        return (r);
    }

    /**
     * Reply must be a String; this helper always throws rather than returning null.
     */
    String execReqString(String op, String URLservlet,
                         ISASRecord ht) throws Exception, CariException {

        Serializable[] objs = {(Serializable) op, (Serializable) ht};

        long startTime = java.lang.System.currentTimeMillis();

        in = cn.postObjects(URLservlet, objs);

        // recezione oggetti ------------------------------------------------------------

        String r = null;
        Object o = null;

        // Same check and cast pattern as the other helpers, with String as target type.
        try {
            o = in.readObject();
            ExceptionManager.manageException(o);
            r = (String) o;
        } catch (CariException ce) {
            LOG.error(new StringBuffer().append("execReqString(32): ").append(ce).toString());
            in.close();
            throw ce;
        } catch (Exception e) {
            LOG.error(new StringBuffer().append("execReqString(32): ").append(e).toString());
            in.close();
            throw new Exception("Errore in Connessione");
        }
        in.close();

        // A null reply becomes the exception "Record Precedentemente Modificato", and no timing is
        // logged.
        if (r == null) {
            LOG.error("execReqString(33): r == null!");
            throw new Exception("Record Precedentemente Modificato");
        }

        printElapsedTime(startTime, op, URLservlet);

        return (r);
    }

    /**
     * Three-element layout op, ht, hv, with a String reply.
     */
    String execReqString_Vector(String op, String servlet, Hashtable ht,
                                Vector hv) throws Exception,
            CariException {

        Serializable[] objs = {(Serializable) op, (Serializable) ht,
                              (Serializable) hv};

        long startTime = java.lang.System.currentTimeMillis();

        in = cn.postObjects(servlet, objs);

        // recezione oggetti ------------------------------------------------------------

        String r = null;
        Object o = null;
        // A reply of another type ends in "Errore in Connessione".
        try {
            o = in.readObject();
            ExceptionManager.manageException(o);
            r = (String) o;
        } catch (CariException ce) {
            LOG.error(new StringBuffer().append("execReqString_Vector(34): ").append(ce).toString());
            in.close();
            throw ce;
        } catch (Exception e) {
            LOG.error(new StringBuffer().append("execReqString_Vector(35): ").append(e).toString());
            in.close();
            throw new Exception("Errore in Connessione");
        }
        in.close();

        // Same null-reply exception as execReqString.
        if (r == null) {
            LOG.error("execReqString_Vector(36): r == null!");
            throw new Exception("Record Precedentemente Modificato");
        }

        printElapsedTime(startTime, op, servlet);

        return (r);
    }

    /**
     * Sends only op and ht, a two-element array, yet handles the reply like the other String
     * helpers.
     */
    String execReqString_Vector(String op, String servlet,
                                Hashtable ht) throws Exception, CariException {

        Serializable[] objs = {(Serializable) op, (Serializable) ht};

        long startTime = java.lang.System.currentTimeMillis();

        in = cn.postObjects(servlet, objs);

        // recezione oggetti ------------------------------------------------------------

        String r = null;
        Object o = null;
        // Same check, cast and error mapping as the other String helpers.
        try {
            o = in.readObject();
            ExceptionManager.manageException(o);
            r = (String) o;
        } catch (CariException ce) {
            LOG.error(new StringBuffer().append("execReqString_Vector(37): ").append(ce).toString());
            in.close();
            throw ce;
        } catch (Exception e) {
            LOG.error(new StringBuffer().append("execReqString_Vector(38): ").append(e).toString());
            in.close();
            throw new Exception("Errore in Connessione");
        }
        in.close();

        // Null replies throw "Record Precedentemente Modificato".
        if (r == null) {
            LOG.error("execReqString_Vector(39): r == null!");
            throw new Exception("Record Precedentemente Modificato");

        }

        printElapsedTime(startTime, op, servlet);

        return (r);
    }

    /**
     * Four-element layout op, ht, hv, vh.
     */
    String execReqString_Vector(String op, String servlet, Hashtable ht,
                                Vector hv,
                                Vector vh) throws Exception,
            CariException {

        Serializable[] objs = {(Serializable) op, (Serializable) ht,
                              (Serializable) hv, (Serializable) vh};

        long startTime = java.lang.System.currentTimeMillis();

        in = cn.postObjects(servlet, objs);

        // recezione oggetti ------------------------------------------------------------

        String r = null;
        Object o = null;
        // Same check, cast and error mapping as the other String helpers.
        try {
            o = in.readObject();
            ExceptionManager.manageException(o);
            r = (String) o;
        } catch (CariException ce) {
            LOG.error(new StringBuffer().append("execReqString_Vector(40): ").append(ce).toString());
            in.close();
            throw ce;
        } catch (Exception e) {
            LOG.error(new StringBuffer().append("execReqString_Vector(41): ").append(e).toString());
            in.close();
            throw new Exception("Errore in Connessione");
        }
        in.close();

        // Null replies throw here as well.
        if (r == null) {
            LOG.error("execReqString_Vector(42): r == null!");
            throw new Exception("Record Precedentemente Modificato");

        }

        printElapsedTime(startTime, op, servlet);

        return (r);
    }



    // METODI PUBLIC ///////////////////////////////////////////////////////////////

    public String delete(String servlet, ISASRecord ht) throws Exception {
        // Fixed operation "delete"; because it goes through execReqString, a null reply throws
        // rather than returning null.
        return (execReqString("delete", servlet, ht));
    }

    /**
     * Same as above with a caller-chosen operation name.
     */
    public String delete(String op, String servlet, ISASRecord ht) throws Exception {
        return (execReqString(op, servlet, ht));
    }

    /**
     *
     * @param op String
     * @param servlet String
     * @param ht Hashtable
     * @throws Exception
     * @return String
     */
    public String delete(String op, String servlet, Hashtable ht) throws Exception {
        // Sends op and ht only; a null reply throws "Record Precedentemente Modificato".
        return (execReqString_Vector(op, servlet, ht));
    }

    public String deleteVector(String op, String servlet, Hashtable ht, Vector hv) throws Exception {
        // Three-element payload; same String reply rules.
        return (execReqString_Vector(op, servlet, ht, hv));
    }

    public String deleteVector(String op, String servlet, Hashtable ht,
                               Vector hv, Vector vh) throws Exception {
        // Four-element payload; same String reply rules.
        return (execReqString_Vector(op, servlet, ht, hv, vh));
    }

    public ISASRecord insertVector(String op, String servlet, Hashtable ht,
                                   Vector hv) throws Exception {
        // Returns the record built by the servlet; null replies and connection failures both
        // throw.
        return (execReqISAS_Vector(op, servlet, ht, hv));
    }

    public ISASRecord insertVector(String op, String servlet, Hashtable ht,
                               Vector hv, Vector vh) throws Exception {
        // Four-element variant of the call above.
        return (execReqISAS_Vector(op, servlet, ht, hv, vh));
    }

    public ISASRecord insert(String servlet, Hashtable ht) throws Exception {
        // Fixed operation "insert"; via the Hashtable record helper, so a null reply comes back as
        // null without a dialog.
        return (execReqISAS("insert", servlet, ht));
    }

    /**
     *
     * @param op String
     * @param servlet String
     * @param ht Hashtable
     * @throws Exception
     * @return ISASRecord
     */
    public ISASRecord insert(String op, String servlet, Hashtable ht) throws Exception {
        // Same as above with a caller-chosen operation name.
        return (execReqISAS(op, servlet, ht));
    }

    public Vector insertVector(String servlet, Vector v) throws Exception {
        // Fixed operation "insertAll" with a Vector payload; failures and null replies show a
        // dialog and return null.
        return (execReqVector("insertAll", servlet, v));
    }

    public Vector insertVector(String op, String servlet, Vector v) throws Exception {
        // Same as above with a caller-chosen operation name.
        return (execReqVector(op, servlet, v));
    }

    public ISASRecord select(String servlet, Hashtable ht) throws Exception {
        // Fixed operation "queryKey"; a null reply is returned as null.
        return (execReqISAS("queryKey", servlet, ht));
    }

    public ISASRecord select(String op, String servlet, Hashtable ht) throws Exception {
        // Same as above with a caller-chosen operation name.
        return (execReqISAS(op, servlet, ht));
    }

    public Vector selectGridPaginate(String servlet, Hashtable ht, int a,
                                     int b) throws Exception {
         // Writes the bounds into the caller's own table as decimal strings, replacing any earlier
         // start/stop; for a=0 and b=50 the servlet gets "0" and "50"; ht must not be null.
         ht.put("start", Integer.toString(a));
         ht.put("stop", Integer.toString(b));

        // Fixed operation "queryPaginate"; the result follows the dialog-and-null rules of
        // execReqVector.
        return (execReqVector("queryPaginate", servlet, ht));
    }

    public Vector selectGridPaginate(String servlet, JCariPaginate jcp, int a,
                                     int b) throws Exception {
    	
        // Both the query table and the operation name come from jcp; start and stop are added to
        // the table returned by getHashTableForSelect.
        Hashtable ht = (jcp.getCaritableCom()).getHashTableForSelect();

        ht.put("start", Integer.toString(a));
        ht.put("stop", Integer.toString(b));

        // The operation name is whatever jcp.getMethodToCall returns, not a fixed string.
        return (execReqVector(jcp.getMethodToCall(), servlet, ht));
    }

    public Object execFileObject(String op, String servlet, String filein,
                                 Object[] fileout,
                                 Hashtable ht) throws Exception,
            CariException {
        // Four-element layout op, filein, fileout, ht; the array cast always succeeds for
        // Object[], but each element must be serializable for the write to work.
        Serializable[] objs = {(Serializable) op, (Serializable) filein,
                              (Serializable) fileout, (Serializable) ht};

        long startTime = java.lang.System.currentTimeMillis();

        in = cn.postObjects(servlet, objs);

        // recezione oggetti ------------------------------------------------------------

        Object r = null;
        // The reply is returned uncast, as in execReqObject.
        try {
            r = in.readObject();
            ExceptionManager.manageException(r);
        } catch (CariException ce) {
            LOG.error(new StringBuffer().append("execFileObject(43): ").append(ce).toString());
            in.close();
            throw ce;
        } catch (Exception e) {
            LOG.error(new StringBuffer().append("execFileObject(44): ").append(e).toString());
            // This helper both shows the dialog and throws "Errore in Connessione", so the caller
            // gets an exception after the user has seen the message.
            new cariInfoDialog(null, "Errore sulla connessione:\n"+e.toString(), "Errore!").show();
            in.close();
            throw new Exception("Errore in Connessione");
            
        }
        in.close();

        // A null reply only shows a dialog; null is still returned and timed.
        if (r == null) {
            LOG.error("execFileObject(45): r == null!");
            new cariInfoDialog(null, "Risultato nullo", "Errore!").show();
        }

        printElapsedTime(startTime, op, servlet);

        return (r);
    }

    public Vector selectGrid(String servlet, Hashtable ht) throws Exception {
        // Fixed operation "query"; failures and null replies show a dialog and return null.
        return (execReqVector("query", servlet, ht));
    }

    public Vector selectGrid(String op, String servlet, Hashtable ht) throws Exception {
        // Same as above with a caller-chosen operation name.
        return (execReqVector(op, servlet, ht));
    }

    /**
     * @param servlet String: servlet da eseguire (update)
     * @param ht ISASRecord: record da aggiornare
     * @throws Exception
     * @return ISASRecord: record aggiornato oppure null se update non effettuato
     */
    public ISASRecord update(String servlet,
                             ISASRecord ht) throws Exception {
        // Fixed operation "update"; via the ISASRecord helper, so null comes back after a dialog
        // either on a connection failure or on a null reply.
        return (execReqISAS("update", servlet, ht));
    }

    /**
     * @param op String: nome metodo/transazione
     * @param servlet String: servlet da eseguire (update)
     * @param ht ISASRecord: record da aggiornare
     * @throws Exception
     * @return ISASRecord: record aggiornato oppure null se update non effettuato
     */
    public ISASRecord update(String op, String servlet,
                             ISASRecord ht) throws Exception {
        // Same as above with a caller-chosen operation name.
        return (execReqISAS(op, servlet, ht));
    }

    /**
     * @param op String: nome metodo/transazione
     * @param servlet String: servlet da eseguire (update)
     * @param ht Hashtable: record da aggiornare
     * @param hv Vector: vettore di record da aggiornare
     * @throws Exception
     * @return ISASRecord: record aggiornato
     */
    public ISASRecord updateVector(String op, String servlet,
                                   Hashtable ht,
                                   Vector hv) throws Exception {
        // Throwing helper: a null reply becomes the "Nessun Risultato" exception instead of a null
        // result.
        return (execReqISAS_Vector(op, servlet, ht, hv));
    }

    /**
     * @param op String: nome metodo/transazione
     * @param servlet String: servlet da eseguire (update)
     * @param dbr ISASRecord: record da aggiornare
     * @param hv Vector: vettore di record da aggiornare
     * @throws Exception
     * @return ISASRecord: record aggiornato
     */
    public ISASRecord updateISASVector(String op, String servlet,
                                       ISASRecord dbr,
                                       Vector hv) throws Exception {
        // Same as updateVector but sends an ISASRecord first; null replies also throw.
        return (execNewReqISAS_Vector(op, servlet, dbr, hv));
    }

    /**
     * @param op String: nome metodo/transazione
     * @param servlet String: servlet da eseguire (update)
     * @param ht Hashtable: record da aggiornare
     * @param hv Vector: vettore di record da aggiornare
     * @param vh Vector: vettore di record da aggiornare
     * @throws Exception
     * @return ISASRecord: record aggiornato
     */
    public ISASRecord updateVector(String op, String servlet,
                                   Hashtable ht,
                                   Vector hv,
                                   Vector vh) throws Exception {
        // Four-element variant; null replies throw.
        return (execReqISAS_Vector(op, servlet, ht, hv, vh));
    }

    /**
     * @param op String: nome metodo/transazione
     * @param servlet String: servlet da eseguire (update)
     * @param dbr ISASRecord: record da aggiornare
     * @param hv Vector: vettore di record da aggiornare
     * @param vh Vector: vettore di record da aggiornare
     * @throws Exception
     * @return ISASRecord: record aggiornato
     */
    public ISASRecord updateISASVector(String op, String servlet,
                                       ISASRecord dbr,
                                       Vector hv,
                                       Vector vh) throws Exception {
        // Four-element ISASRecord variant; null replies throw.
        return (execNewReqISAS_Vector(op, servlet, dbr, hv, vh));
    }

    /**
     * @param op String: nome metodo/transazione
     * @param servlet String: servlet da eseguire (update)
     * @param hv Vector: vettore di record da aggiornare
     * @throws Exception
     * @return ISASRecord: record aggiornato
     */
    public ISASRecord updateVector(String op, String servlet,
                                   Vector hv) throws Exception {
        // Sends only op and hv; null replies throw.
        return (execReqISAS_Vector(op, servlet, hv));
    }
}
