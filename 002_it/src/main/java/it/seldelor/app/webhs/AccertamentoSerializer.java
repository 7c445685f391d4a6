/*
 * Builds an Accertamento from a flat Properties map of string values, turning date strings into
 * Date objects at noon. Each nested entity (patient, operator, facility, exam type) is created
 * only when its code property is present and non-empty. Otherwise that entity is passed as null.
 */
package it.seldelor.app.webhs;

import it.pisa.seldelor.webhs.common.AccertamentoConstants;
import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.Operatore;
import it.pisa.seldelor.webhs.data.Paziente;
import it.pisa.seldelor.webhs.data.StrutturaSocioSanitaria;
import it.pisa.seldelor.webhs.data.TipoAccertamento;

import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

public class AccertamentoSerializer implements AccertamentoConstants {

    /**
     * Accepts day-first or year-first dates whose separator is any non-digit that appears at both
     * separator positions. For example, "05/03/2021" has '/' at index 2 and index 5, so it parses
     * as day 05, month 03, year 2021. It returns null for null input, for text shorter than 8
     * characters, or when neither layout matches. Non-numeric fields make Integer.parseInt throw
     * NumberFormatException.
     */
    private static Date mkdate (String text) {
        if ((text == null) || (text.length() < 8)) return null;
        String day_s, month_s, year_s;
        char ch;
        // dd?mm?yyyy
        if ((((ch = text.charAt(2)) < '0') || (ch > '9')) && (ch == text.charAt(5))) {
            day_s = text.substring(0, 2);
            month_s = text.substring(3, 5);
            year_s = text.substring(6);
        }
        // yyyy?mm?dd
        else if ((((ch = text.charAt(4)) < '0') || (ch > '9')) && (ch == text.charAt(7))) {
            year_s = text.substring(0, 4);
            month_s = text.substring(5, 7);
            day_s = text.substring(8);
        }
        else return null;
        Calendar cal = Calendar.getInstance();
        // clear() zeroes every field first, so minutes, seconds and milliseconds never carry over
        // from the current time.
        cal.clear();
        // Calendar.JANUARY is 0, so the month goes down by one into Calendar's 0-based range; "03"
        // becomes 2, which is March.
        cal.set(Integer.parseInt(year_s), Integer.parseInt(month_s) - (1 - Calendar.JANUARY), Integer.parseInt(day_s), 12, 0);
        return cal.getTime();
    }

    /**
     * ACCERTAMENTO_ID and the other plain values are passed through as read, null when absent. The
     * constructor's two null arguments are always left unset here.
     */
    public static Accertamento create_accertamento (Properties prop) {
        String cod_acc = prop.getProperty("ACCERTAMENTO_ID");
        Paziente paz = null;
        String codice = prop.getProperty("ASSISTITO_CODICE_FISCALE");
        // The same codice variable is reused for each entity's identifying property.
        if ((codice != null) && (codice.length() != 0))
            paz = new Paziente(prop.getProperty("ASSISTITO_NOME"), prop.getProperty("ASSISTITO_COGNOME"), codice, prop.getProperty("ASSISTITO_SESSO"), prop.getProperty("ASSISTITO_COMUNE_NASCITA_CODICE_ISTAT"), prop.getProperty("ASSISTITO_COMUNE_NASCITA_DESCRIZIONE"), mkdate(prop.getProperty("ASSISTITO_DATA_NASCITA")));
        Operatore op = null;
        codice = prop.getProperty("OPERATORE_CODICE_FISCALE");
        if ((codice != null) && (codice.length() != 0))
            op = new Operatore(prop.getProperty("OPERATORE_NOME"), prop.getProperty("OPERATORE_COGNOME"), codice, prop.getProperty("OPERATORE_QUALIFICA_CODICE"), prop.getProperty("OPERATORE_QUALIFICA_DESCRIZIONE"));
        StrutturaSocioSanitaria ssc = null;
        codice = prop.getProperty("STRUTTURA_CODICE");
        if ((codice != null) && (codice.length() != 0))
            ssc = new StrutturaSocioSanitaria(codice, prop.getProperty("STRUTTURA_DESCRIZIONE"));
        TipoAccertamento tipo_acc = null;
        codice = prop.getProperty("TIPO_ACCERTAMENTO_CODICE");
        if ((codice != null) && (codice.length() != 0))
            tipo_acc = new TipoAccertamento(codice, prop.getProperty("TIPO_ACCERTAMENTO_DESCRIZIONE"));
        return new Accertamento(cod_acc, tipo_acc, mkdate(prop.getProperty("ACCERTAMENTO_DATA")), prop.getProperty("ACCERTAMENTO_EVENTO_SOCIOSAN_DESCRIZIONE"), null, null, op, paz, ssc);
    }
}
