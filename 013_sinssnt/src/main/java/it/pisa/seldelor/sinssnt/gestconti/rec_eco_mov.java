/*
 * Mutable serializable holder of string values for an economic movement and the records it links
 * to: project, objective and intervention, residence and service variations, contributor, and
 * admission. Most accessors just store and return strings. The date getters format through
 * NumberDateFormat and return null for null or empty values. The parameterless setMov_data and
 * setMov_ora fill values captured when the object was constructed. get reads a key from either a
 * Hashtable or an ISASRecord.
 */
package it.pisa.seldelor.sinssnt.gestconti;

import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.util.NumberDateFormat;
import it.pisa.seldelor.util.procdate;

import java.io.Serializable;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public class rec_eco_mov implements Serializable {

  /**
   * Created at construction, so setMov_ora() records the construction time, not the time of the
   * call.
   */
  GregorianCalendar cal = new GregorianCalendar();

  /**
   * Shared formatter for dataodierna and every date getter.
   */
  NumberDateFormat ndf  = new NumberDateFormat();

  /**
   * Computed once per instance with the same pattern the date getters use; setMov_data() copies
   * it.
   */
  String dataodierna = ndf.formDate(procdate.getitaDate(),"aaaa-mm-gg");

  //tabella movimenti
  private String mov_progr;
  private String mov_anno;
  private String mov_conto;
  private String mov_ccosto;
  private String mov_impprogr;
  private String mov_tipo;

  //tabella di associazione progetto <-> eco
  private String n_cartella;//NUMERO CARTELLA
  private String ass_n_progetto;//NUMERO PROGETTO
  private String ass_cod_obbiettivo;//CODICE OBIETTIVO
  private String ass_n_obbiettivo;//NUMERO OBIETTIVO
  private String ass_n_intervento;//NUMERO INTERVENTO

  //tabella associazione residenti
  private String rg_data_variazione;//DATA VARIAZIONE

  //tabella prestazioni associate
  private String rp_data_variazione;

  private String co_cod_contrib;
  private String co_progressivo;

  private String ric_codist;
  private String ric_datric;

  private String mov_tipo_importo;

  private String mov_importo;
  private String mov_data;
  private String mov_ora;
  private String mov_kuser;

  /**
   * Exposed through setNricovero and getNricovero rather than property-style names.
   */
  private String ric_nric;

  /**
   * Returns the value's toString, or "" when the key is absent, the value is null, or obj is
   * neither a Hashtable nor an ISASRecord (a null obj included).
   */
  public String get(Object obj, String key) throws Exception {
      String val = "";
      if (obj instanceof Hashtable) {
          if ( ( (Hashtable) obj).get(key) != null)
              val = ( (Hashtable) obj).get(key).toString();
     } else if (obj instanceof ISASRecord) {
         if ( ( (ISASRecord) obj).get(key) != null)
             val = ( (ISASRecord) obj).get(key).toString();
     }
     return val;
  }

  public String getMov_progr() {
    return mov_progr;
  }

  public void setMov_progr(String mov_progr) {
    this.mov_progr = mov_progr;
  }

  public String getMov_anno() {
    return mov_anno;
  }

  public void setMov_anno(String mov_anno) {
    this.mov_anno = mov_anno;
  }

  public String getMov_conto() {
    return mov_conto;
  }

  public void setMov_conto(String mov_conto) {
    this.mov_conto = mov_conto;
  }

  public String getMov_ccosto() {
    return mov_ccosto;
  }

  public void setMov_ccosto(String mov_ccosto) {
    this.mov_ccosto = mov_ccosto;
  }

  public String getMov_impprogr() {
    return mov_impprogr;
  }

  public void setMov_impprogr(String mov_impprogr) {
    this.mov_impprogr = mov_impprogr;
  }

  public String getMov_tipo() {
    return mov_tipo;
  }

  public void setMov_tipo(String mov_tipo) {
    this.mov_tipo = mov_tipo;
  }

  public String getN_cartella() {
    return n_cartella;
  }

  public void setN_cartella(String n_cartella) {
    this.n_cartella = n_cartella;
  }

  public String getAss_n_progetto() {
    return ass_n_progetto;
  }

  public void setAss_n_progetto(String ass_n_progetto) {
    this.ass_n_progetto = ass_n_progetto;
  }

  public String getAss_cod_obbiettivo() {
    return ass_cod_obbiettivo;
  }

  public void setAss_cod_obbiettivo(String ass_cod_obbiettivo) {
    this.ass_cod_obbiettivo = ass_cod_obbiettivo;
  }

  public String getAss_n_obbiettivo() {
    return ass_n_obbiettivo;
  }

  public void setAss_n_obbiettivo(String ass_n_obbiettivo) {
    this.ass_n_obbiettivo = ass_n_obbiettivo;
  }

  public String getAss_n_intervento() {
    return ass_n_intervento;
  }

  public void setAss_n_intervento(String ass_n_intervento) {
    this.ass_n_intervento = ass_n_intervento;
  }

  /**
   * The raw value set by setRg_data_variazione is kept; formatting happens on each read, and null
   * or "" gives null rather than "".
   */
  public String getRg_data_variazione() {
  if (rg_data_variazione != null && !rg_data_variazione.equals(""))
      return ndf.formDate(rg_data_variazione, "aaaa-mm-gg");
    else return null;
  }

  public void setRg_data_variazione(String rg_data_variazione) {
    this.rg_data_variazione = rg_data_variazione;
  }

  /**
   * Same rule as getRg_data_variazione: null or "" gives null, anything else is formatted on read.
   */
  public String getRp_data_variazione() {
      if (rp_data_variazione != null && !rp_data_variazione.equals(""))
          return ndf.formDate(rp_data_variazione,"aaaa-mm-gg");
      else return null;
  }

  public void setRp_data_variazione(String rp_data_variazione) {
    this.rp_data_variazione = rp_data_variazione;
  }

  public String getCo_cod_contrib() {
    return co_cod_contrib;
  }

  public void setCo_cod_contrib(String co_cod_contrib) {
    this.co_cod_contrib = co_cod_contrib;
  }

  public String getCo_progressivo() {
    return co_progressivo;
  }

  public void setCo_progressivo(String co_progressivo) {
    this.co_progressivo = co_progressivo;
  }

  public String getRic_codist() {
    return ric_codist;
  }

  public void setRic_codist(String ric_codist) {
    this.ric_codist = ric_codist;
  }

  /**
   * Same read-time formatting and null rule as the other date getters.
   */
  public String getRic_datric() {
      if (ric_datric != null && !ric_datric.equals(""))
          return ndf.formDate(ric_datric,"aaaa-mm-gg");
      else return null;
  }

  public void setRic_datric(String ric_datric) {
    this.ric_datric = ric_datric;
  }

  public void setNricovero(String nric) {
      this.ric_nric = nric;
  }

  public String getNricovero() {
      return ric_nric;
  }


  public String getMov_tipo_importo() {
    return mov_tipo_importo;
  }

  public void setMov_tipo_importo(String mov_tipo_importo) {
    this.mov_tipo_importo = mov_tipo_importo;
  }

  public String getMov_importo() {
    return mov_importo;
  }

  public void setMov_importo(String mov_importo) {
    this.mov_importo = mov_importo;
  }

  /**
   * The value set by setMov_data() is already in pattern form and is passed through formDate again
   * here.
   */
  public String getMov_data() {
  if (mov_data != null && !mov_data.equals(""))
    return ndf.formDate(mov_data,"aaaa-mm-gg");
  else return null;
  }

  /**
   * Uses the date computed at construction, not the date of the call.
   */
  public void setMov_data() {
   mov_data = dataodierna;
  }

  public void setMov_data(String mov_data) {
      this.mov_data = mov_data;
  }

  public String getMov_ora() {
    return mov_ora;
  }

  /**
   * Zero-pads hour and minute to two digits: hour 9 and minute 5 give "09:05", 14 and 30 give
   * "14:30". Seconds are dropped.
   */
  public void setMov_ora() {
    int ora = cal.get(GregorianCalendar.HOUR_OF_DAY);
    int min = cal.get(GregorianCalendar.MINUTE);
    String hh = ""+ora;
    String mm = ""+min;
    if (ora < 10)
        hh = "0"+ora;
    if (min < 10 )
        mm = "0"+min;
    mov_ora = hh + ":" + mm;
  }

  /**
   * Stores the string as given, with no padding or check.
   */
  public void setMov_ora(String mov_ora) {
    this.mov_ora = mov_ora;
  }

  public String getMov_kuser() {
    return mov_kuser;
  }

  public void setMov_kuser(String mov_kuser) {
    this.mov_kuser = mov_kuser;
  }
}
