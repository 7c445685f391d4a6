/*
 * Builds an Accertamento from a flat Properties map whose keys name each field, such as
 * ACCERTAMENTO_ID or ASSISTITO_NOME. create_accertamento builds the patient, operator, structure
 * and type objects only when their code key holds a non-empty value, and leaves them null
 * otherwise. It passes two of the Accertamento constructor's arguments as null. Date values go
 * through mkdate, which accepts day-first or year-first text and returns null when the text is
 * missing or its shape is not recognised.
 */
package it.pisa.seldelor.webhs.applet;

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
   * The layout is picked from the separators. When position 2 is a non-digit equal to position 5,
   * the text is read as day, month, year, e.g. "25/12/2003". Otherwise positions 4 and 7 must hold
   * the same non-digit, e.g. "2003-12-25", or null is returned. Non-numeric parts make
   * Integer.parseInt throw.
   */
  private static Date mkdate(String date_text) {
    if (date_text == null || date_text.length() < 8)
      return null;
    char ch;
    String day_s, month_s, year_s;
    if ((ch = date_text.charAt(2)) >= '0' && ch <= '9' || ch != date_text.charAt(5)) {
      if ((ch = date_text.charAt(4)) >= '0' && ch <= '9' || ch != date_text.charAt(7))
        return null;
      year_s = date_text.substring(0, 4);
      month_s = date_text.substring(5, 7);
      day_s = date_text.substring(8);
    } else {
      day_s = date_text.substring(0, 2);
      month_s = date_text.substring(3, 5);
      year_s = date_text.substring(6);
    }
    Calendar cal = Calendar.getInstance();
    cal.clear();
    // clear() drops the current time first, so the result is exactly noon local time on that day;
    // Calendar months are zero-based, so "12" becomes DECEMBER.
    cal.set(Integer.parseInt(year_s), (Integer.parseInt(month_s) - 1) + Calendar.JANUARY, Integer.parseInt(day_s), 12, 0);
    return cal.getTime();
  }

  public static Accertamento create_accertamento(Properties prop) {
    String cod_acc = prop.getProperty("ACCERTAMENTO_ID");
    String codice;
    Paziente paz = null;
    if ((codice = prop.getProperty("ASSISTITO_CODICE_FISCALE")) != null && codice.length() != 0) {
      paz = new Paziente(
        prop.getProperty("ASSISTITO_NOME"),
        prop.getProperty("ASSISTITO_COGNOME"),
        codice,
        prop.getProperty("ASSISTITO_SESSO"),
        prop.getProperty("ASSISTITO_COMUNE_NASCITA_CODICE_ISTAT"),
        prop.getProperty("ASSISTITO_COMUNE_NASCITA_DESCRIZIONE"),
        mkdate(prop.getProperty("ASSISTITO_DATA_NASCITA"))
      );
    }
    Operatore op = null;
    if ((codice = prop.getProperty("OPERATORE_CODICE_FISCALE")) != null && codice.length() != 0) {
      op = new Operatore(
        prop.getProperty("OPERATORE_NOME"),
        prop.getProperty("OPERATORE_COGNOME"),
        codice,
        prop.getProperty("OPERATORE_QUALIFICA_CODICE"),
        prop.getProperty("OPERATORE_QUALIFICA_DESCRIZIONE")
      );
    }
    StrutturaSocioSanitaria ssc = null;
    if ((codice = prop.getProperty("STRUTTURA_CODICE")) != null && codice.length() != 0) {
      ssc = new StrutturaSocioSanitaria(
        codice,
        prop.getProperty("STRUTTURA_DESCRIZIONE")
      );
    }
    TipoAccertamento tipo_acc = null;
    if ((codice = prop.getProperty("TIPO_ACCERTAMENTO_CODICE")) != null && codice.length() != 0) {
      tipo_acc = new TipoAccertamento(
        codice,
        prop.getProperty("TIPO_ACCERTAMENTO_DESCRIZIONE")
      );
    }
    return new Accertamento(
      cod_acc,
      tipo_acc,
      mkdate(prop.getProperty("ACCERTAMENTO_DATA")),
      prop.getProperty("ACCERTAMENTO_EVENTO_SOCIOSAN_DESCRIZIONE"),
      null,
      null,
      op,
      paz,
      ssc
    );
  }
}
