package it.pisa.seldelor.comune;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * <p>Title: Progetto SeldelorOne</p>
 * <p>Description: logga nel DB delle interrogazioni l'operazione eseguita.</p>
 *
 */

public class LoggerDb {
    /**
     * Time of day as six digits, stored in tempo_query next to the date-only data_query.
     */
    static private final java.text.SimpleDateFormat myTime = new java.text.SimpleDateFormat("HHmmss");

    static private final String DB_TABELLA    = "logAnagComune";

    /**
     * The order must match both the 15 placeholders of DB_NUM_CAMPI and the col++ sequence of
     * setters in writeRecord.
     */
    static private final String DB_NOMI_CAMPI =
    "zona, cod_op, data_query, tempo_query, quale_metodo, nome, cognome, matricola, codfisc, nascita, tipo_query, da, a, id_fam, cf_fam";
    static private final String DB_NUM_CAMPI  =
    "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * <p>I parametri sono descritti dal nome.</p>
     * <ul>
     * <li>da e a possono valere 0.</li>
     * <li>id famiglia e codice fiscale possono essere null; vengono
     * infatti utilizzati per la ricerca prettamente per la famiglia.</li>
     * <li>qualeMetodo e' un nome, indica il metodo specifico, dentro
     * la stessa classe di servizio, che e' stato invocato. Esempio:
     * "getAnagrafiche".</li>
     * </ul>
     * @param conn
     * @param qualeMetodo
     * @param operatore
     * @param zona
     * @param nome
     * @param cognome
     * @param matricola
     * @param codFisc
     * @param nascita
     * @param tipoQuery
     * @param da
     * @param a
     * @param id_fam il codice della famiglia
     * @param cf_fam il codice fiscale della famiglia
     * @return 0 se tutto va bene, -2 in caso di errore nella chiusura oppure -1 in caso di errore
     * 	        nell'esecuzione del PreparedStatement
     */

    private int writeRecord(Connection conn, String qualeMetodo, String operatore, String zona, String nome, String cognome, String matricola, String codFisc, java.util.Date nascita, String tipoQuery, int da, int a, String id_fam, String cf_fam) {
        PreparedStatement stmt = null;

        try {
            java.util.Date now = new java.util.Date();
            java.sql.Date nowSql = new java.sql.Date(now.getTime());
            String sql =
            "INSERT INTO " + DB_TABELLA + " (" + DB_NOMI_CAMPI +
            ") VALUES" +
            DB_NUM_CAMPI;
            stmt = conn.prepareStatement(sql);
            // Each setter below must stay in the same position as its column in DB_NOMI_CAMPI,
            // because placeholders are bound by index.
            int col = 1;

            stmt.setString(col++, zona);
            stmt.setString(col++, operatore);
            stmt.setDate(col++, nowSql);
            stmt.setString(col++, myTime.format(now));

            stmt.setString(col++, qualeMetodo);

            stmt.setString(col++, nome);
            stmt.setString(col++, cognome);
            stmt.setString(col++, matricola);
            stmt.setString(col++, codFisc);
            // A null birth date is stored as SQL NULL.
            if (nascita != null) {
                stmt.setDate(col++, new java.sql.Date(nascita.getTime()));
            }
            else {
                stmt.setDate(col++, null);
            }
            stmt.setString(col++, tipoQuery);
            stmt.setInt(col++, da);
            stmt.setInt(col++, a);
            stmt.setString(col++, id_fam);
            stmt.setString(col++, cf_fam);
            stmt.execute();
        }
        catch (Exception eex) {
            // Any failure here, including a null conn, yields -1.
            eex.printStackTrace();
            return -1;
        }
        finally {
            // Only the statement is closed; the connection belongs to the caller. A failed close
            // returns -2 from finally, which also overrides a -1 already being returned.
            if (stmt != null) {
                try {
                    stmt.close();
                }
                catch (SQLException ex) {
                    return -2;
                }
            }
        }
        return 0;
    }

    /**
      * <p>interfaccia logger con il metodo sopra.</p>
      * @return Un Integer come Object
      */


    public Object logGetAnagrafiche(Connection conn, String operatore, String zona, String nome, String cognome, String matricola, String codFisc, java.util.Date nascita, String tipoQuery, int da, int a) {
        int err = writeRecord(conn, "getAnagrafiche", operatore, zona, nome, cognome, matricola, codFisc, nascita, tipoQuery, da, a, null, null);
        return new Integer(err);
    }

    public Object logGetFamigliaById(Connection conn, String operatore, String zona, Object codice) {
        // Only the family ID is stored, taken from codice.toString(). The search fields stay null,
        // and da and a are 0.
        int err = writeRecord(conn, "getFamigliaById", operatore, zona, null, null, null, null, null, null, 0, 0, codice != null ?  codice.toString() : null, null);
        return new Integer(err);
    }

    public Object logGetFamigliaByCodiceFiscale(Connection conn, String operatore, String zona, String cf) {
        // Returns null whatever writeRecord reports.
        writeRecord(conn, "getFamigliaByCodiceFiscale", operatore, zona, null, null, null, null, null, null, 0, 0, null, cf != null ? cf.toString() :  null);
        return null;
    }


}
