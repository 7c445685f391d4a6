/*
 * Builds the SQL for combo lists (cost centres or municipalities linked to a municipality, and
 * economic accounts by year, cost centre and social-health flag) from values in a Hashtable, and
 * runs each statement through one private helper that opens an ISAS cursor, reads every record and
 * closes it. Each public query method reads its keys, doubles quotes, concatenates the statement,
 * calls the helper, logs the row count and returns the Vector, which may be null. Any exception
 * inside them is printed and replaced by a new SQLException with a fixed message and no cause.
 * Logging goes to standard output.
 */
package it.pisa.seldelor.sinssnt.gestconti;

import it.pisa.seldelor.dbinterf2.DBMisuseException;
import it.pisa.seldelor.dbinterf2.DBSQLException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASMisuseException;
import it.pisa.seldelor.isas2.ISASPermissionDeniedException;
import it.pisa.seldelor.util.ISASUtil;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

public class gestConti  {

    /**
     * Prefix for every log line; the trailing space separates it from the method name appended
     * after it.
     */
    private static String nomeEJB = "gestConti_2 ";

    /**
     * Query del combo per centro di costo o comune in base al parametro tipo_cc
     * @param dbc
     * @param h (cod_comune) : codice del comune
     *          (tipo_cc) : tipologia del centro di costo
     * @return
     * @throws java.sql.SQLException
     */
    public Vector queryComboCCosto(final ISASConnection dbc, Hashtable h)
        throws java.sql.SQLException {
        final String punto = nomeEJB + "queryComboCCosto ";
        stampa(punto + "Inzio con dati>" + h + "<\n");
        Vector v = null;
        try {
            // Only comune is trimmed before quote doubling; tipo is inserted untrimmed.
            final String comune = ISASUtil.getValoreStringa(h, "cod_comune");
            final String tipo = ISASUtil.getValoreStringa(h, "tipo_cc");
            // The description table depends on tipo: "C" joins co_comuni, any other value keeps
            // rsa_centrocosto. The check is case-sensitive, so "c" still uses rsa_centrocosto. A
            // null tipo throws here and reaches the caller as the generic SQLException.
            String tab_dec = " rsa_centrocosto";
            if (tipo.equals("C")) {
                tab_dec = " co_comuni ";
            }
            final String myselect =
                "select   c.cod_centrocosto,d.descrizione  from assoc_ccosto_comuni c," +
                tab_dec + " d  " + " where " + " c.cod_comune='" +
                escapeSql(comune.trim()) + "'" + " and c.tipo='" + escapeSql(tipo) + "'" +
                " and c.cod_centrocosto=d.codice";
            stampa(punto + "Query>\n" + myselect + "<\n");

            // A null result means no cursor was opened. It is
            // returned to the caller as is.
            v = recuperaDatiCursore(dbc, myselect);
            // Logs the size, or a fixed text when the helper returned null because no cursor was
            // opened.
            stampa(punto + "\t record recuperati>" +
                   (v != null ?
                    Integer.toString(v.size()) :
                    "NON CI SONO DATI PER LA QUERY"));
            return v;
        } catch (Exception e) {
            e.printStackTrace();
            throw new java.sql.SQLException("Errore eseguendo una query()  ");
        }
    }

    private void stampa(String messaggio) {
        System.out.println(messaggio);
        return;
    }

    // raddoppia gli apici per poter inserire il valore in un letterale SQL
    private String escapeSql(String valore) {
        // A null value stays null, and string concatenation then puts the text null between the
        // quotes of the query.
        return valore == null ? null : valore.replace("'", "''");
    }

    /**
     * Query del combo per i conti economici sociosanitario
     * @param dbc
     * @param h (eco_anno) : anno
     *          (eco_centrocosto) : centro di costo
     * @return
     * @throws java.sql.SQLException
     */
    public Vector queryComboContoRSan(final ISASConnection dbc, Hashtable h)
        throws java.sql.SQLException {
        final String punto = nomeEJB + "queryComboContoRSan ";
        stampa(punto + "Inzio con dati>" + h + "<\n");
        Vector v = null;
        try {
            final String ecoAnno = escapeSql(ISASUtil.getValoreStringa(h, "eco_anno"));
            final String ecoCentroCosto =
                escapeSql(ISASUtil.getValoreStringa(h, "eco_centrocosto"));
            // The first branch takes accounts of the given cost centre, the second those of its
            // parent taken from rsa_assoc_ccosto. UNION drops duplicate rows and "order by 2"
            // sorts by eco_descri. The parent lookup is a scalar subquery, so by SQL rules it must
            // return at most one row. When no parent exists, it compares against NULL and the
            // second branch adds nothing.
            String myselect = "SELECT eco_codice, eco_descri,eco_centrocosto FROM " +
                "RSA_ECONOMICI WHERE ECO_ANNO = '" + ecoAnno + "'" +
                " AND ECO_SOCSAN = '1'" + " AND ECO_CENTROCOSTO = '" +
                ecoCentroCosto +
                "'" + " UNION SELECT eco_codice, eco_descri,eco_centrocosto FROM RSA_ECONOMICI WHERE ECO_ANNO = '" +
                ecoAnno + "'" + " AND ECO_SOCSAN = '1'" +
                " AND ECO_CENTROCOSTO = ( SELECT cod_centrocosto_padre FROM " +
                "rsa_assoc_ccosto " + " WHERE cod_centrocosto = '" +
                ecoCentroCosto + "') order by 2 ";
            v = recuperaDatiCursore(dbc, myselect);
            stampa(punto + "\t record recuperati>" +
                   (v != null ?
                    Integer.toString(v.size()) :
                    "NON CI SONO DATI PER LA QUERY"));
         return v;
        } catch (Exception e) {
            e.printStackTrace();
            throw new java.sql.SQLException("Errore eseguendo una query()  ");

        }
    }

    /**
     * Query del combo per i conti economici non sociosanitario
     * @param dbc
     * @param h (eco_anno) : anno
     *          (eco_centrocosto) : centro di costo
     * @return
     * @throws java.sql.SQLException
     */
    public Vector queryComboContoREnte(final ISASConnection dbc, Hashtable h)
        throws java.sql.SQLException {
        final String punto = nomeEJB + "queryComboContoREnte ";
         stampa(punto + "Inzio con dati>" + h + "<\n");
         Vector v = null;
         try {
            final String ecoAnno = escapeSql(ISASUtil.getValoreStringa(h, "eco_anno"));
            final String ecoCentroCosto =
                escapeSql(ISASUtil.getValoreStringa(h, "eco_centrocosto"));
             // Same shape as queryComboContoRSan, but with ECO_SOCSAN '0' in both branches.
             String myselect = "SELECT eco_codice, eco_descri,eco_centrocosto FROM " +
                "RSA_ECONOMICI WHERE ECO_ANNO = '" + ecoAnno + "'" +
                " AND ECO_SOCSAN = '0'" + " AND ECO_CENTROCOSTO = '" +
                ecoCentroCosto +
                "'" + " UNION SELECT eco_codice, eco_descri,eco_centrocosto FROM RSA_ECONOMICI WHERE ECO_ANNO = '" +
                ecoAnno + "'" + " AND ECO_SOCSAN = '0'" +
                " AND ECO_CENTROCOSTO = ( SELECT cod_centrocosto_padre FROM" +
                " rsa_assoc_ccosto " + " WHERE cod_centrocosto = '" +
                ecoCentroCosto + "') order by 2";
            v = recuperaDatiCursore(dbc, myselect);
            stampa(punto + "\t record recuperati>" +
                   (v != null ?
                    Integer.toString(v.size()) :
                    "NON CI SONO DATI PER LA QUERY"));
            return v;
        } catch (Exception e) {
            e.printStackTrace();
            throw new java.sql.SQLException("Errore eseguendo una query()  ");
        }
    }

    /**
     * Sono presi i conti non sociosanitari del centro di costo dalla tabella RSA_ECONOMICI
     * @param dbc
     * @param h (eco_anno) : anno
     *          (eco_centrocosto) : centro di costo
     * @return
     * @throws java.sql.SQLException
     */
    public Vector queryComboContoRAss(final ISASConnection dbc, Hashtable h)
        throws java.sql.SQLException {
        final String punto = nomeEJB + "queryComboContoRAss ";
        stampa(punto + "Inzio con dati>" + h + "<\n");
        Vector v = null;
        try {
            final String ecoAnno = escapeSql(ISASUtil.getValoreStringa(h, "eco_anno"));
            final String ecoCentroCosto =
                escapeSql(ISASUtil.getValoreStringa(h, "eco_centrocosto"));
            // Unlike queryComboContoREnte, the parent cost centre is not included, so only
            // accounts booked directly on the given centre appear.
            final String myselect = "SELECT eco_codice, eco_descri,eco_centrocosto FROM " +
                "RSA_ECONOMICI WHERE ECO_ANNO = '" + ecoAnno + "'" +
                " AND ECO_SOCSAN = '0'" + " AND ECO_CENTROCOSTO = '" +
                ecoCentroCosto + "' ORDER BY eco_descri ";
            v = recuperaDatiCursore(dbc, myselect);
            stampa(punto + "\t record recuperati>" +
                   (v != null ?
                    Integer.toString(v.size()) :
                    "NON CI SONO DATI PER LA QUERY"));
            return v;
        } catch (Exception e) {
            e.printStackTrace();
            throw new java.sql.SQLException("Errore eseguendo una query()  ");
        }
    }

    /**
     * Esegue una query sul database usando un cursore  (startCursor -- close)
     * @param dbc
     * @param myselect
     * @return
     */
    private Vector recuperaDatiCursore(final ISASConnection dbc, String myselect)
        throws java.sql.SQLException {
        final String punto = nomeEJB + "recuperaDatiCursore ";
        stampa(punto + "\t query da eseguire>" + myselect);
        Vector v = null;
        ISASCursor dbcur = null;
        // Set only after the normal path has closed the cursor, so the finally block closes it
        // only when something failed before that point.
        boolean done = false;
        try {
            // When startCursor returns null, v stays null and nothing is closed.
            dbcur = dbc.startCursor(myselect);
            if (dbcur != null) {
                v = dbcur.getAllRecord();
            }
            if (dbcur != null) {
                dbcur.close();
            }
            done = true;
        } catch (DBSQLException e) {
            throw new java.sql.SQLException(e);
        } catch (DBMisuseException e) {
            throw new java.sql.SQLException(e);
        } catch (ISASMisuseException e) {
            throw new java.sql.SQLException(e);
        } catch (ISASPermissionDeniedException e) {
            throw new java.sql.SQLException(e);
        } finally {
            // Close errors here are printed, not thrown, so they do not replace the exception
            // already leaving the try.
            try {
                if (!done) {
                    if (dbcur != null) {
                        dbcur.close();
                    }
                }
            } catch (Exception e2) {
                System.out.println(e2);
            }
        }
        return v;
    }

}
