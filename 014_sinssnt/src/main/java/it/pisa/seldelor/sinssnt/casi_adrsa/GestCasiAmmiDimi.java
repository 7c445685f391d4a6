/*
 * Records admissions and discharges of a person's case in the caso_ammidimi table, keyed by
 * n_cartella, pr_data, id_caso and progr, and reads them back with decoded descriptions. Public
 * entry points first ask isDaGestireCasoAmmiDimi and return at once when it is false. An insert
 * goes through insertAmmiDimiNoCaso, which finds the case open at the reference date, then
 * inserisciAmmiDimiCaso, which fills institution and zone data via pre_elabora and getPresidioZona
 * and updates an open matching row instead of adding one. When conf SINS/RFC115_6 is SI, an active
 * puauvm_cng_perc row closes the case, opens a new one and resets tempo_t on puauvm and scale
 * tables.
 */
package it.pisa.seldelor.sinssnt.casi_adrsa;

import it.pisa.seldelor.dbinterf2.DBMisuseException;
import it.pisa.seldelor.dbinterf2.DBSQLException;
import it.pisa.seldelor.exception.CariException;
import it.pisa.seldelor.isas2.ISASConnection;
import it.pisa.seldelor.isas2.ISASCursor;
import it.pisa.seldelor.isas2.ISASMisuseException;
import it.pisa.seldelor.isas2.ISASPermissionDeniedException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.util.DataWI;
import it.pisa.seldelor.util.ISASUtil;
import it.pisa.seldelor.util.NumberDateFormat;
import it.pisa.seldelor.util.ServerUtility;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each instance owns its collaborator objects and the percorso_cambiato flag, so state set during
 * one call is still there for later calls on the same instance.
 */
public class GestCasiAmmiDimi {

    /**
     * Codes produced by getPerProgfromPrestaz and spliced unquoted into the puauvm_cng_perc
     * queries, where they are compared with tipo_percorso_orig or percorso_progettato.
     */
    private static final String RSA_PERMANENTE = "3";
    private static final String RSA_TEMPORANEA = "4";
    private static final String CD = "5";
    private static final String CDA = "6";

    /**
     * Used only for the debug lines of presenzaAllAmmiDimiCaso, getVettAmmiDimiCaso and getDtRif;
     * all other tracing goes to System.out.
     */
    protected final Log LOG = LogFactory.getLog(getClass());
    /**
     * Gates mySystemOut; nothing in this class changes it, so those trace lines are always
     * printed.
     */
    private boolean myDebug = true;
    /**
     * Prefix of the console messages written by this class.
     */
    private String nomeEJB = "GestCasiAmmiDimi";
    /**
     * Collaborators that close, open and update cases, insert segnalazioni and presa in carico
     * rows, and are called when no case exists at the reference date (gestErog).
     */
    private GestCasi gestore_casi = new GestCasi();
    private GestSegnalazione gestore_segnalazioni = new GestSegnalazione();
    private NtfEveAmmiDimi eventiAmmiDimi = new NtfEveAmmiDimi();
    private GestPresaCarico gestore_presacarico = new GestPresaCarico();
    private GestErogazione gestErog = new GestErogazione();
    ServerUtility su = new ServerUtility();
    /**
     * Used by getCasoUVMRif to bring both dates into gg-mm-aaaa form before
     * NumberDateFormat.dateCompare.
     */
    NumberDateFormat ndf = new NumberDateFormat();
    /**
     * Set true by checkCambioPercorso once a new case id comes back; inserisciAmmiDimiCaso then
     * ends with CariException code 1. Nothing in this class sets it back to false, so on the same
     * instance every later inserisciAmmiDimiCaso that gets past its early returns also ends with
     * that exception.
     */
    private boolean percorso_cambiato = false;
    /**
     * Supplies new codice_evento values and the regional code of a tab_voci entry.
     */
    private EveUtils evUtl = new EveUtils();
    /**
     * Log prefix made of "1-" and the runtime class name; method names are appended to it
     * directly.
     */
    private String ver = new StringBuffer("1-").append(this.getClass().getName()).toString();

    /**
     * Returns a new Vector holding the maps of vh in ascending order of the date under key data,
     * parsed as yyyy-MM-dd, built by insertion: each map goes before the first already placed map
     * whose date is not earlier. Equal dates therefore end up in reverse input order; input days
     * 5, 3, 3 give the second 3 first. A missing key throws NullPointerException and an unparsable
     * date ParseException.
     */
    private Vector orderVector(Vector vh, String data) throws ParseException {
        Vector ret = new Vector();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Enumeration en = vh.elements();
        while (en.hasMoreElements()) {
            Hashtable h1 = (Hashtable) en.nextElement();
            long current_date = sdf.parse(h1.get(data).toString()).getTime();
            Enumeration en1 = ret.elements();
            int pos = 0;
            while (en1.hasMoreElements()) {
                Hashtable h2 = (Hashtable) en1.nextElement();
                long next_date = sdf.parse(h2.get(data).toString()).getTime();
                if (current_date > next_date) {
                    pos++;
                } else {
                    break;
                }
            }
            ret.insertElementAt(h1, pos);
        }
        return ret;
    }

    /**
     * Normalises institution data in h in place: resolves ist_codice, and for a typed institution
     * also reg_ero and asl_ero from rsa_tipologia_istituto, then fills despres and zon_ero through
     * getPresidioZona when any of reg_ero, asl_ero or zon_ero is missing.
     */
    private void pre_elabora(ISASConnection dbc, Hashtable h) throws SQLException, Exception {
        mySystemOut(new StringBuffer(" pre_elabora() - H == ").append(h.toString()).toString());
        String org_mod = "", ist = null;
        // Two spellings are accepted for each key; cod_org_mod and ist_codice win over org_mod and
        // codice_ist when non-empty. Hashtable holds no null values, so get after containsKey
        // never returns null here.
        if (h.containsKey("cod_org_mod") && !h.get("cod_org_mod").equals("")) {
            org_mod = h.get("cod_org_mod").toString();
        } else if (h.containsKey("org_mod") && !h.get("org_mod").equals("")) {
            org_mod = h.get("org_mod").toString();
        }
        if (h.containsKey("ist_codice") && !h.get("ist_codice").equals("")) {
            ist = h.get("ist_codice").toString();
        } else if (h.containsKey("codice_ist") && !h.get("codice_ist").equals("")) {
            ist = h.get("codice_ist").toString();
        }

        String tipoist = null;
        // A codice_ist_sts11 already in h replaces ist_codice and skips the institution lookup;
        // reg_ero and asl_ero must then already be in h, or getPresidioZona below throws.
        if (h.containsKey("codice_ist_sts11") && !h.get("codice_ist_sts11").equals("")) {
            h.put("ist_codice", h.get("codice_ist_sts11").toString());
        } else {
            if (h.containsKey("cod_tipoist") && !h.get("cod_tipoist").equals("")) {
                tipoist = h.get("cod_tipoist").toString();
            } else if (h.containsKey("tipoist") && !h.get("tipoist").equals("")) {
                tipoist = h.get("tipoist").toString();
            }

            System.out.println(new StringBuffer("\n\ntipoist>").append(tipoist).append("< ist>").append(ist).append("<\n").toString());
            //se è presente cod ist
            if (tipoist != null && ist != null) {
                System.out.println("\n\nsono if");
                // The lookup runs only when both a type and an institution code are known;
                // otherwise h keeps its ist_codice and goes on to the zone step. The query joins
                // rsa_tipologia_istituto to istituti on the institution code and narrows by type
                // and, when given, by org_mod.
                String sel = new StringBuffer(" SELECT DISTINCT(t.tipoist), t.*, i.* FROM ")
                        .append(" rsa_tipologia_istituto t, istituti i ").append(" WHERE ")
                        .append(" i.ist_codice = t.codice_ist ").append(" AND t.codice_ist = '").append(sqlTesto(ist)).append("' AND ")
                        .append(" t.tipoist = '").append(sqlTesto(tipoist)).append("' ").toString();
                if (!org_mod.equals("")) {
                    sel = new StringBuffer(sel).append(" AND t.org_mod='").append(sqlTesto(org_mod)).append("'").toString();
                }
                mySystemOut(new StringBuffer(" - pre_elabora() sel STS11 == ").append(sel).toString());
                ISASCursor cursts11 = dbc.startCursor(sel);
                // Only the first record is used; it gives the code stored as ist_codice plus the
                // region and health unit of the supplying institution. An empty result closes the
                // cursor and aborts with SQLException, so the caller writes nothing.
                if (cursts11 != null && cursts11.getDimension() > 0) {
                    Vector v = cursts11.getAllRecord();
                    ISASRecord sts11 = (ISASRecord) v.get(0);
                    if (sts11 != null) {
                        h.put("ist_codice", sts11.get("codice_ist_sts11").toString());
                        h.put("reg_ero", sts11.get("cod_reg").toString());
                        h.put("asl_ero", sts11.get("cod_usl").toString());
                    }
                    cursts11.close();
                } else {
                    if (cursts11 != null) {
                        cursts11.close();
                    }
                    throw new SQLException(" pre_elabora() - Impossibile identificare l'istituto di ricovero - ");
                }
            }
        }
        System.out.println(new StringBuffer("\n\n dati>").append(h).append("<\n\n").toString());
        // zon_ero is only filled by getPresidioZona, so this step runs unless the caller supplied
        // all three keys. ist_codice is copied to codice_ist_sts11 because getPresidioZona reads
        // the presidio code from there; if ist_codice is absent, Hashtable.put rejects the null
        // value with NullPointerException.
        if (!h.containsKey("reg_ero") || !h.containsKey("asl_ero") || !h.containsKey("zon_ero")) {
            // presidi.codpres = ist_codice, comuni.codice = presidi.codcom, zon_ero = comuni.cod_ist
            h.put("codice_ist_sts11", h.get("ist_codice"));
            getPresidioZona(dbc, h);

        }
        System.out.println(new StringBuffer("\n\n dopo >").append(h).append("<\n\n").toString());

    }

    /**
     * Maps a record of the ricoveri flow onto the keys pre_elabora and the insert expect:
     * cod_istitu becomes ist_codice and four au_importoso amounts become two Double totals. When
     * the flow is not managed h is left untouched.
     */
    public void pre_elabora_assricoveri(ISASConnection dbc, Hashtable h) throws SQLException, Exception {

        mySystemOut(new StringBuffer(" pre_elabora_assricoveri() - H == ").append(h.toString()).toString());
        if (!isDaGestireCasoAmmiDimi(dbc)) {
//SE NON SI DEVE TRATTARE IL FLUSSO RITORNO IMMEDIATAMENTE SENZA FARE NULLA
            return;
        }
        // cod_istitu must be present, since Hashtable.put throws NullPointerException on a null
        // value.
        h.put("ist_codice", h.get("cod_istitu"));
        double quotautente = 0;

        // quota_utente is au_importosoass plus au_importosofam. Text exactly "0" is skipped and
        // any other text must parse as a double or NumberFormatException is thrown; "120.5" and
        // "30" give 150.5, and missing keys count as 0.
        if (h.containsKey("au_importosoass")) {
            if (h.get("au_importosoass") != null && !h.get("au_importosoass").toString().equals("0")) {
                quotautente = quotautente + Double.parseDouble(h.get("au_importosoass").toString());
            }
        }
        if (h.containsKey("au_importosofam")) {
            if (h.get("au_importosofam") != null && !h.get("au_importosofam").toString().equals("0")) {
                quotautente = quotautente + Double.parseDouble(h.get("au_importosofam").toString());
            }
        }
        h.put("quota_utente", new Double(quotautente));
        // quota_ssr sums au_importosocom and au_importosousl by the same rules; both totals are
        // stored even when they are 0.
        double quota_ssr = 0;
        if (h.containsKey("au_importosocom")) {
            if (h.get("au_importosocom") != null && !h.get("au_importosocom").toString().equals("0")) {
                quota_ssr = quota_ssr + Double.parseDouble(h.get("au_importosocom").toString());
            }
        }
        if (h.containsKey("au_importosousl")) {
            if (h.get("au_importosousl") != null && !h.get("au_importosousl").toString().equals("0")) {
                quota_ssr = quota_ssr + Double.parseDouble(h.get("au_importosousl").toString());
            }
        }
        h.put("quota_ssr", new Double(quota_ssr));
        // Resolves reg_ero, asl_ero and zon_ero for the institution just set as ist_codice.
        pre_elabora(dbc, h);

    }

    /**
     * Metodo NO EVENTO! che inserisce un'ammissione/dimissione nel caso indicato.
     * Se esiste gia' un'ammissione aperta con gli stessi dati la aggiorna.
     * Se configurato, gestisce l'eventuale cambio di percorso.
     *
     * Inseriamo:
     * caso_ammidimi
     */
    public ISASRecord inserisciAmmiDimiCaso(ISASConnection dbc, Hashtable h) throws Exception, CariException {
        mySystemOut(new StringBuffer(" inserisciAmmiDimiCaso H == ").append(h.toString()).toString());
        if (!isDaGestireCasoAmmiDimi(dbc)) {
            //SE NON SI DEVE TRATTARE IL FLUSSO RITORNO IMMEDIATAMENTE SENZA FARE NULLA
            return null;
        }
        // Computed from the caller's values before pre_elabora runs; the same value decides the
        // path-change branch later.
        boolean isDimissione = isDimissione(h);
        boolean cng_perc = false;
        String id_caso_nuovo = "";
        // Path changes are applied only when the conf row holds exactly SI; getValueCONF returns
        // NO when the row is missing.
        cng_perc = (getValueCONF(dbc, "SINS", "RFC115_6").equals("SI"));
        ISASRecord cambio_percorso = null;
        if (cng_perc) {
            mySystemOut("insertAmmiDimi: cambio percorso configurato");
            // The change row is looked up from the caller's n_cartella, pr_data, id_caso and
            // tipo_prestazione before anything is written, and applied only after progr is
            // settled, just before the write.
            cambio_percorso = getCambioPercorso(dbc, h, isDimissione(h));
            if (cambio_percorso != null) {
                mySystemOut(new StringBuffer("insertAmmiDimi: cambio percorso trovato hash = ").append(cambio_percorso.getHashtable().toString()).toString());
            }
        }
        String punto = new StringBuffer(nomeEJB).append(". inserisciAmmiDimiCaso ").toString();
        try {
            // Must run before the duplicate check, which filters on the resolved ist_codice.
            pre_elabora(dbc, h);

            // se esiste gia' un'ammissione aperta con gli stessi dati
            // si tratta di un aggiornamento
            int codevento = isNuovaAmmissione(dbc, h);
            // A non-zero codice_evento means an open row with the same case, admission date and
            // institution exists; that row is updated instead. queryKey needs progr in h, which
            // updateAmmiDimi puts back after a successful write.
            if (codevento != 0) {
                mySystemOut(" inserisciAmmiDimiCaso si tratta di aggiornamento AMMISSIONE presente ");
                h.put("codice_evento", new Integer(codevento));
                updateAmmiDimi(dbc, h);
                return queryKey(dbc, h);
            }

            // altrimenti si costruisce la nuova riga da inserire
            ISASRecord dbrAmm = dbc.newRecord("caso_ammidimi");
            Enumeration chiavi = h.keys();
            while (chiavi.hasMoreElements()) {
                String e = (String) chiavi.nextElement();
                dbrAmm.put(e, h.get(e));
            }
            // For a non-discharge the discharge date is forced to null even if h carried one: a
            // dt_dimissione with tipo_dimissione "0" or blank is stored as an open admission.
            if (!isDimissione(h)) {
                dbrAmm.put("dt_dimissione", null);
            }
            // A new codice_evento is drawn from EveUtils only when h has none or an empty one; a
            // null result ends the call with null and nothing written.
            if (!h.containsKey("codice_evento") || h.get("codice_evento").equals("")) {
                Integer codEve = evUtl.getProgrxEveAmmiDimi(dbc);
                if (codEve == null) {
                    System.out.println("GestCasiAmmiDimi.inserisciAmmiDimiCaso(): progr da CHIAVI_LIBERE NON VALIDO");
                    return null;
                }
                dbrAmm.put("codice_evento", codEve);
            }

            ISASRecord rec = null;

            String ammiDimiMod = (String) h.get("ammi_mod");
            if (ammiDimiMod != null && ammiDimiMod.trim().equals("S")) {
                String tpPrest = "" + h.get("tipo_prestazione");
                int i = -1;

                String tpPrestReg = evUtl.getTabVociCodReg(dbc, "FTTIPPRE", tpPrest, "");

                if (tpPrestReg.trim().equals("1") || tpPrestReg.trim().equals("2")) {
                }
            }
            // Without a progr in h it becomes max(progr)+1 over the case's rows, and 1 for a case
            // with none because of nvl. insertAmmiDimiNoCaso sets progr itself through
            // getSuccProgr, which starts at 0.
            if (dbrAmm.get("progr") == null) {
                String sql = new StringBuffer("select nvl(max(progr),0)+1 progr from caso_ammidimi where n_cartella = ")
                        .append(sqlNumero(dbrAmm.get("n_cartella"))).append(" and pr_data = ").append(dbc.formatDbDate(dbrAmm.get("pr_data").toString()))
                        .append(" and id_caso = ").append(sqlNumero(dbrAmm.get("id_caso").toString())).toString();
                ISASRecord next_progr = dbc.readRecord(sql);
                dbrAmm.put("progr", next_progr.get("progr").toString());
            }

            // A non-empty new case id moves this row onto the new case; progr stays the value
            // computed for the old case.
            if (cambio_percorso != null) {
                id_caso_nuovo = checkCambioPercorso(dbc, cambio_percorso, h, isDimissione);
                if (!id_caso_nuovo.equals("")) {
                    dbrAmm.put("id_caso", id_caso_nuovo);
                }
            }
            mySystemOut(new StringBuffer(" inserisciAmmiDimiCaso() DBR che scrivo == ").append(dbrAmm.getHashtable().toString()).toString());
            try {
                // cod_op_ins records the connection's user on every insert.
                dbrAmm.put("cod_op_ins", dbc.getKuser());
                dbc.writeRecord(dbrAmm);
                // With ammi_mod S the row is written, reread by its full key and written again
                // with ammi_mod N, so the stored row ends with N after two writes.
                // insertAmmiDimiNoCaso always sends S.
                if ((dbrAmm.get("ammi_mod") != null) && dbrAmm.get("ammi_mod").toString().equals("S")) {
                    mySystemOut("aggiornamento ammi_mod");
                    String sel = new StringBuffer("SELECT * FROM ")
                            .append(" caso_ammidimi ")
                            .append(" WHERE  ")
                            .append(" n_cartella = ")
                            .append(sqlNumero(dbrAmm
                            .get("n_cartella")
                            .toString()))
                            .append(" AND pr_data = ").append(dbc.formatDbDate(dbrAmm.get("pr_data").toString())).append(" AND id_caso = ").append(sqlNumero(dbrAmm.get("id_caso").toString())).append(" AND progr = ").append(sqlNumero(dbrAmm.get("progr").toString())).toString();
                    dbrAmm = dbc.readRecord(sel);
                    dbrAmm.put("ammi_mod", "N");
                    mySystemOut(new StringBuffer(nomeEJB).append(".inserisciAmmiDimi () - DBR SCRIVO(2) == ").append(dbrAmm.getHashtable().toString()).toString());
                    dbc.writeRecord(dbrAmm);


                }

            } catch (Exception e) {
                System.out.println(new StringBuffer(punto).append("Eccezione in >").append(e.getMessage()).append("<\n\n ").toString());
                e.printStackTrace();
                throw e;
            }
            // The row is reread by the full key including codice_evento, so the caller gets the
            // stored values rather than the map that was written.
            rec = queryKey(dbc, dbrAmm.getHashtable());
            if (rec != null) {
                mySystemOut(new StringBuffer(" inserisciAmmiDimiCaso() REC che ritorno == ").append(rec.getHashtable().toString()).toString());
            }
            // A completed path change is reported by throwing CariException with code 1 after the
            // row and the new case have been written, so the caller receives the message instead
            // of the record.
            if (percorso_cambiato) {
                throw new CariException(
                        "E' stato individuato e completato un cambio di percorso\n" + "in seguito ad una ammissione/dimissione: l'eventuale ammissione\n" + "e' stata associata al nuovo caso e sono state create presa in carico\n" + "e segnalazione stabilite durante il cambio percorso.\n" + "E' stato riportato a tempo T = 0 il precedente verbale di rivalutazione\n" + "in cui è stato deciso il cambio di percorso.",
                        1);
            }
            return rec;
        } catch (CariException e) {
            System.out.println(new StringBuffer("GestCasiAmmiDimi: ERRORE generazione evento - inserisciAmmiDimiCaso(): [").append(e).append("]").toString());
            throw e;
        } catch (Exception e) {
            System.out.println(new StringBuffer("GestCasiAmmiDimi: inserisciAmmiDimiCaso(): [").append(e).append("]").toString());
            throw e;
        }
    }

    /**
     * Applies a change row for the admission or discharge in h and returns the new case id, or ""
     * when no new case was created. Dates in h must be yyyy-MM-dd text for DateFormat.
     */
    private String checkCambioPercorso(ISASConnection dbc, ISASRecord cambio_percorso, Hashtable h, boolean isDimissione) throws Exception {
        String id_caso_nuovo = "";
        if (cambio_percorso != null) {
            Hashtable cambio = cambio_percorso.getHashtable();
            if (isDimissione) {
                ;
//capire come si fa a inserire direttamente all'interno del metodo setFineCaso il cambio percorso.
                cambio_percorso.put("data_presa_carico", getDayAfter(DateFormat(h.get("dt_dimissione").toString())));
                cambio_percorso.put("dt_conclusione", h.get("dt_dimissione").toString());
                id_caso_nuovo = gestisciCambioPercDimissione(dbc, cambio_percorso);
//se ho trovato un cambio di percorso e ho chiuso il caso
                if (!id_caso_nuovo.equals("")) {
                    percorso_cambiato = true;
                }
            } else {
//chiudo il caso che sto inserendo
//riapro il caso per il nuovo percorso e tempo_t = 0;
//creeremo segnalazione e presa in carico con la data di ammissione come data di presa in carico
                cambio_percorso.put("data_presa_carico", h.get("dt_ammissione").toString());
                // Admission: the old case concludes the day before admission and is closed here,
                // before the new case is opened, while the new case is taken in charge on the
                // admission date itself.
                cambio_percorso.put("dt_conclusione", getDayBefore(DateFormat(h.get("dt_ammissione").toString())));
                gestore_casi.chiudiCaso(dbc, cambio_percorso.getHashtable());
                id_caso_nuovo = gestisciCambioPercAmmissione(dbc, cambio_percorso);
            }
//imposto il caso nuovo corretto: tempo_t = 0; stato = 1;
//data presa in carico
            if (!id_caso_nuovo.equals("")) {
                // The new case is set to tempo_t 0 and stato 1 with the new take-in-charge date,
                // then aggiornaTempoT resets the PUA form named by the change row and shifts later
                // rows. For transitions handled by gestisciCambioPercorso, aggiornaTempoT has
                // already run once with the same map before this call.
                Hashtable update_caso = new Hashtable();
                update_caso.put("tempo_t", "0");
                update_caso.put("stato", "1");
                update_caso.put("dt_presa_carico", cambio_percorso.get("data_presa_carico").toString());
                update_caso.put("id_caso", id_caso_nuovo);
                update_caso.put("n_cartella", cambio.get("n_cartella").toString());
                update_caso.put("pr_data", cambio.get("pr_data").toString());
                ISASRecord caso_modificato = gestore_casi.updateCaso(dbc, update_caso);
                mySystemOut(new StringBuffer("Nuovo caso =").append(caso_modificato.getHashtable().toString()).toString());
                aggiornaTempoT(dbc, cambio, true);
                percorso_cambiato = true;
            }
        }
        return id_caso_nuovo;
    }

    /**
     * Returns the highest codice_evento among open rows (no dt_dimissione) with the same case key,
     * admission date and ist_codice, or 0 when none exists, since MAX over no rows is null. A
     * missing n_cartella or id_caso becomes the SQL literal null, which equals no row.
     */
    private int isNuovaAmmissione(ISASConnection dbc, Hashtable h) throws Exception {
        int cod_evento = 0;
        String mysel = (new StringBuffer("SELECT ")
                .append("max(codice_evento) cod_evento ")
                .append(" FROM caso_ammidimi ")
                .append(" WHERE  ")
                .append(" n_cartella = ")
                .append(sqlNumero(h.get("n_cartella")))
                .append(" AND pr_data = ").append(dbc.formatDbDate("" + h.get("pr_data"))).append(" AND id_caso = ").append(sqlNumero(h.get("id_caso"))).append(" AND dt_ammissione=").append(dbc.formatDbDate("" + h.get("dt_ammissione"))).append(" AND dt_dimissione is null ").append(" AND ist_codice='").append(sqlTesto(h.get("ist_codice"))).append("'")
                .toString());
        ISASRecord dbr = dbc.readRecord(mysel);
        if (dbr != null && dbr.get("cod_evento") != null && !dbr.get("cod_evento").equals("")) {
            cod_evento = Integer.parseInt(dbr.get("cod_evento").toString());
        }
        return cod_evento;
    }

    /**
     * Counts the case's rows still open at dt_conclusione. Returns -1 when the flow is not
     * managed, when dt_conclusione fails DataWI.validaData, or when the select could not be built
     * for missing keys.
     */
    public int presenzaAllAmmiDimiCaso(ISASConnection dbc, Hashtable h) throws Exception {
        String punto = new StringBuffer(ver).append("presenzaAllAmmiDimiCaso ").toString();
        LOG.debug(new StringBuffer(punto).append(" dati che processo>>").append(h).append("<").toString());
        int numeroCasiAmmiDimi = -1;
        if (!isDaGestireCasoAmmiDimi(dbc)) {
            //SE NON SI DEVE TRATTARE IL FLUSSO RITORNO IMMEDIATAMENTE SENZA FARE NULLA
            return numeroCasiAmmiDimi;
        }
        String dtConclusione = ISASUtil.getValoreStringa(h, "dt_conclusione");
        if (DataWI.validaData(dtConclusione)) {
            ISASCursor dbcurAmm = null;
            String query = null;
            boolean done = false;
            try {
                query = getSelAllAmmiDimi(dbc, h);
                if (ISASUtil.valida(query)) {
                    // A row counts when it has no discharge or a discharge strictly after
                    // dt_conclusione; a discharge on that very day is not counted.
                    query = new StringBuffer(query).append(" AND ( dt_dimissione IS NULL or dt_dimissione >").append(dbc.formatDbDate(dtConclusione)).append(") ").toString();
                    dbcurAmm = dbc.startCursor(query);
                    if (dbcurAmm != null) {
                        numeroCasiAmmiDimi = dbcurAmm.getDimension();
                        dbcurAmm.close();
                    }
                }
                done = true;
            } // fine try block
            catch (Exception e) {
                System.out.println(new StringBuffer(nomeEJB).append(": deleteAllAmmiDimiCaso(): [").append(e).append("]").toString());
                throw e;
            }// fine catch block
            finally {
                // On success the cursor was closed inside the try; the finally closes it only when
                // an exception left done false.
                if (!done) {
                    if (dbcurAmm != null) {
                        dbcurAmm.close();
                    }    // fine if block
                }    // fine if block
            }
            // fine finally block
        }

        return numeroCasiAmmiDimi;
    }    // fine presenzaAllAmmiDimiCaso

    /**
     * Metodo NO EVENTO! che elimina tutte le ammissioni/dimissioni temporanee inserite durante un caso.
     * PRE: non ci sono controlli, c'e' una verifica che effettua la select in DB per i vari criteri
     *
     * Eliminiamo:
     * caso_ammidimi (campi del cursore)
     */
    public void deleteAllAmmiDimiCaso(ISASConnection dbc, Hashtable h) throws Exception {

        mySystemOut(" - deleteAllAmmiDimiCaso()");
        if (!isDaGestireCasoAmmiDimi(dbc)) {
            //SE NON SI DEVE TRATTARE IL FLUSSO RITORNO IMMEDIATAMENTE SENZA FARE NULLA
            return;
        }
        ISASCursor dbcurAmm = null;
        String selA = null;
        boolean done = false;
        try {
            // With any of the three case keys missing the select is empty and nothing is deleted.
            selA = getSelAllAmmiDimi(dbc, h);
            if (!selA.trim().equals("")) {
                dbcurAmm = dbc.startCursor(selA);
                ISASRecord dbrAmm = null;
                Hashtable hAmm = null;
                // Each row is deleted through eliminaAmmiDimiCaso, which repeats the flow check
                // and rereads the row by progr before deleting it, so each row map must carry
                // progr along with the case key.
                while (dbcurAmm.next()) {
                    dbrAmm = dbcurAmm.getRecord();
                    hAmm = dbrAmm.getHashtable();
                    eliminaAmmiDimiCaso(dbc, hAmm);
                }    // fine while block
                dbcurAmm.close();
            } // fine if block

            done = true;
        } // fine try block
        catch (Exception e) {
            System.out.println(new StringBuffer(nomeEJB).append(": deleteAllAmmiDimiCaso(): [").append(e).append("]").toString());
            throw e;
        }// fine catch block
        finally {
            if (!done) {
                if (dbcurAmm != null) {
                    dbcurAmm.close();
                }    // fine if block
            }    // fine if block
        } // fine finally block
    }    // fine deleteAllAmmiDimiCaso

    /**
     * Metodo  NO EVENTO! che elimina l'ammissione/dimissione selezionato durante il caso corrente. Lo identifichiamo attraverso il progressivo.
     * PRE: non ci sono controlli, c'e' una verifica che effettua la select in DB per i vari criteri
     *
     * Eliminiamo:
     * caso_ammidimi
     *
     * Aggiorniamo:
     * nulla
     */
    public void eliminaAmmiDimiCaso(ISASConnection dbc, Hashtable h) throws Exception {
        if (!isDaGestireCasoAmmiDimi(dbc)) {
            //SE NON SI DEVE TRATTARE IL FLUSSO RITORNO IMMEDIATAMENTE SENZA FARE NULLA
            return;
        }

        // Without progr the select is empty and the call does nothing; otherwise the row is read
        // by its full key and that record is deleted.
        String selA1 = getSelAmmiDimi(dbc, h);
        if (!selA1.trim().equals("")) {
            ISASRecord dbrAmm1 = dbc.readRecord(selA1);
            dbc.deleteRecord(dbrAmm1);
        }
    }

    /**
     * Metodo che recupera le ammissioni e dimissioni temporanee del caso, con le relative decodifiche
     */
    public Vector getVettAmmiDimiCaso(ISASConnection dbc, Hashtable h) throws Exception {
        String punto = new StringBuffer(ver).append(" getVettAmmiDimiCaso ").toString();
        ISASCursor dbcurAmm = null;
        String selA = null;
        boolean done = false;
        Vector vh = new Vector();
        if (!isDaGestireCasoAmmiDimi(dbc)) {
            //SE NON SI DEVE TRATTARE IL FLUSSO RITORNO IMMEDIATAMENTE SENZA FARE NULLA
            return vh;
        }

        try {
            selA = getSelAllAmmiDimi(dbc, h);
            if (!selA.trim().equals("")) {
                // Newest admission first.
                selA = new StringBuffer(selA).append(" order by dt_ammissione desc ").toString();
                LOG.debug(new StringBuffer(punto).append(" query>").append(selA).toString());
                dbcurAmm = dbc.startCursor(selA);
                ISASRecord dbrAmm = null;
                while (dbcurAmm.next()) {
                    dbrAmm = dbcurAmm.getRecord(); // cursore =========> hashtable
                    // Each code is turned into its tab_voci description under its own group; the
                    // code is passed as text, so a null code is looked up as the string "null".
                    dbrAmm.put("des_tipo_prestazione",
                            ISASUtil.getDecode(dbc, "tab_voci", "tab_cod", "tab_val", "FTTIPPRE", new StringBuffer().append(dbrAmm.get("tipo_prestazione")).toString(), "tab_descrizione"));
                    dbrAmm.put("des_struprov",
                            ISASUtil.getDecode(dbc, "tab_voci", "tab_cod", "tab_val", "FTSTRPRO", new StringBuffer().append(dbrAmm.get("struprov")).toString(), "tab_descrizione"));
                    dbrAmm.put("des_iniziativa",
                            ISASUtil.getDecode(dbc, "tab_voci", "tab_cod", "tab_val", "FTINIZIA", new StringBuffer().append(dbrAmm.get("iniziativa")).toString(), "tab_descrizione"));
                    dbrAmm.put("des_valutazione",
                            ISASUtil.getDecode(dbc, "tab_voci", "tab_cod", "tab_val", "FTVALUTA", new StringBuffer().append(dbrAmm.get("valutazione")).toString(), "tab_descrizione"));
                    dbrAmm.put("des_motivazione",
                            ISASUtil.getDecode(dbc, "tab_voci", "tab_cod", "tab_val", "FTMOTIVA", new StringBuffer().append(dbrAmm.get("motivazione")).toString(), "tab_descrizione"));
                    dbrAmm.put("des_tipo_dimissione",
                            ISASUtil.getDecode(dbc, "tab_voci", "tab_cod", "tab_val", "FTTIPDIM", new StringBuffer().append(dbrAmm.get("tipo_dimissione")).toString(), "tab_descrizione"));
                    String desc_area = ISASUtil.getDecode(dbc, "tab_voci", "tab_cod", "tab_val", "FTAREFIN", new StringBuffer().append(dbrAmm.get("area_finanziaria")).toString(), "tab_descrizione");
                    dbrAmm.put("des_area_finanziaria", desc_area);
                    // The stored ist_codice is a presidio code: it is kept as codice_ist_sts11
                    // and, with asl_ero and reg_ero, leads to the institution whose own ist_codice
                    // replaces it in the returned record. All three must be non-null or toString
                    // throws.
                    String sts11 = dbrAmm.get("ist_codice").toString();
                    dbrAmm.put("codice_ist_sts11", sts11);
                    ISASRecord dbrIst = getIstituto(dbc, sts11, dbrAmm.get("asl_ero").toString(), dbrAmm.get("reg_ero").toString());
                    // When no institution matches, the record keeps the stored code and gets no
                    // des_istituto, tipoist or despres.
                    if (dbrIst != null) {
                        dbrAmm.put("des_istituto", dbrIst.get("st_nome").toString());
                        dbrAmm.put("ist_codice", dbrIst.get("ist_codice").toString());

                        if (dbrIst.get("tipoist") != null) {
                            dbrAmm.put("tipoist", dbrIst.get("tipoist").toString());
                        }
                        dbrAmm.put("despres", dbrIst.get("despres").toString());
                    }

                    vh.add(dbrAmm);
                } // end while

                dbcurAmm.close();
            } // end if

            done = true;
        } // end try block
        catch (Exception e) {
            System.out.println(new StringBuffer(nomeEJB).append(": getVettAmmiDimiCaso(): [").append(e).append("]").toString());
            throw e;
        } // end catch block
        finally {
            if (!done) {
                if (dbcurAmm != null) {
                    dbcurAmm.close();
                } // end if block
            } // end if block
        } // end finally block
        return vh;
    }

    /**
     * Joins rsa_tipologia_istituto, istituti and presidi so that a presidio code, region and
     * health unit lead to the institution row with its st_nome, type and presidio description.
     */
    private ISASRecord getIstituto(ISASConnection dbc, String sts11, String asl, String reg) throws Exception {
        try {
            ISASRecord rec = null;
            String sel = new StringBuffer("SELECT i.*, p.*, t.*  ").append(" FROM rsa_tipologia_istituto t, istituti i,  presidi p").append(" WHERE i.ist_codice = t.codice_ist ").append(" AND t.codice_ist_sts11 = p.codpres AND p.codpres = '").append(sqlTesto(sts11)).append("' ").append(" AND p.codreg = '").append(sqlTesto(reg)).append("'").append(" AND p.codazsan = '").append(sqlTesto(asl)).append("' ").toString();
            mySystemOut(new StringBuffer(nomeEJB).append(" getIstituto() sel == ").append(sel).toString());
            rec = dbc.readRecord(sel);
            return rec;
        } // end try block
        catch (Exception e) {
            System.out.println(new StringBuffer(nomeEJB).append(" ERRORE getIstituto() - ").append(e).toString());
            throw e;
        } // end catch block
    } // end getIstituto

    /**
     * Builds the select for all rows of one case. All three keys must be present, else "" is
     * returned, which callers treat as nothing to do; n_cartella and id_caso must be numeric text
     * or sqlNumero throws.
     */
    private String getSelAllAmmiDimi(ISASConnection dbc, Hashtable h) throws Exception {
        if (h.containsKey("n_cartella") &&
                h.containsKey("pr_data") &&
                h.containsKey("id_caso")) {
            return new StringBuffer("SELECT * FROM ")
                    .append(" caso_ammidimi ")
                    .append(" WHERE n_cartella = ")
                    .append(sqlNumero(h.get("n_cartella")))
                    .append(" AND pr_data = ").append(dbc.formatDbDate("" + h.get("pr_data"))).append(" AND id_caso = ").append(sqlNumero(h.get("id_caso")))
                    .toString();
        } else {
            mySystemOut("getSelAllAmmiDimi: MANCANO parametri per select!!");
            return "";
        } // end else block
    } // end getSelAllAmmiDimi

    /**
     * Narrows the case select to one row by progr; without progr it returns "".
     */
    private String getSelAmmiDimi(ISASConnection dbc, Hashtable h) throws Exception {
        if (!h.containsKey("progr")) {
            mySystemOut("getSelAmmiDimi: MANCA parametro per select!!");
            return "";
        } else {
            return new StringBuffer(getSelAllAmmiDimi(dbc, h))
                    .append(" AND progr = ")
                    .append(sqlNumero(h.get("progr")))
                    .toString();
        } // end else block
    } // end getSelAmmiDimi

    private void mySystemOut(String msg) {
        if (myDebug) {
            System.out.println(new StringBuffer(nomeEJB).append(": ").append(msg).toString());
        }
    }

    /**
     * Prepares text for a single-quoted SQL literal by doubling each quote: l'ospedale becomes
     * l''ospedale. A null value becomes the text "null".
     */
    private static String sqlTesto(Object valore) {
        return String.valueOf(valore).replace("'", "''");
    }

    /**
     * A null value becomes the unquoted SQL null. Otherwise the trimmed text must be an optional
     * minus, digits and an optional decimal part: " 42 " gives "42" and "-3.5" passes, while "",
     * "1e3" or "4,5" throw IllegalArgumentException.
     */
    private static String sqlNumero(Object valore) {
        if (valore == null) {
            return "null";
        }
        String s = valore.toString().trim();
        if (!s.matches("-?\\d+(\\.\\d+)?")) {
            throw new IllegalArgumentException(new StringBuffer("valore numerico non valido: ").append(s).toString());
        }
        return s;
    }

    /**
     * Metodo NO EVENTO! che realizza l'inserimento di ammissione/dimissione cercando il caso UVM
     * in corso alla data di riferimento. Se il caso non viene trovato si segnala l'errore.
     *
     * Inserisce:
     * caso_ammidimi: 1 riga
     *
     * @param dbc ISASConnection
     * @param h Hashtable
     * @return ISASRecord
     */
    public ISASRecord insertAmmiDimiNoCaso(ISASConnection dbc, Hashtable h) throws Exception, CariException {
        mySystemOut(" - insertAmmiDimiNoCaso()");
        ISASRecord rec = null;
        if (!isDaGestireCasoAmmiDimi(dbc)) {
            //SE NON SI DEVE TRATTARE IL FLUSSO RITORNO IMMEDIATAMENTE SENZA FARE NULLA
            return rec;
        }
        try {
            // The case or segnalazione open at the reference date given by getDtRif, or null when
            // none exists or it had already concluded.
            ISASRecord casoUVM = getCasoUVMRif(dbc, h);
            if (casoUVM == null) {
                // Ammissione/dimissione in data A SENZA un caso UVM in corso in quella data
                String datarif = getDtRif(h);
                gestErog.raiseExcNoCaso(dbc, h.get("n_cartella").toString(), datarif);
            } else if (casoUVM != null) {
                // Ammissione/dimissione in data A CON caso UVM in corso che contiene data
                mySystemOut(new StringBuffer(" insertAmmiDimiNoCaso() - casoUVM ==  ").append(casoUVM.getHashtable().toString()).toString());
                h.put("pr_data", casoUVM.get("pr_data"));
                h.put("id_caso", casoUVM.get("id_caso"));
            } // end else if block
            // Effettuo l'inserimento di ammissione/dimissione
            Integer progrmax = getSuccProgr(dbc, h);
            // progr is max+1 over the case's rows, or 0 for a case with none; ammi_mod S makes
            // inserisciAmmiDimiCaso write the row a second time with N.
            h.put("progr", progrmax);
            h.put("ammi_mod", "S");
            rec = inserisciAmmiDimiCaso(dbc, h);
            return rec;
        } // end try block
        catch (Exception e) {
            System.out.println(new StringBuffer(nomeEJB).append(" insertAmmiDimiNoCaso() - ").append(e).toString());
            throw e;
        } // end catch block
    } // end insertAmmiDimiNoCaso

    /**
     * Creates the case for an admission: finds the project open at dt_ammissione, fills defaults
     * through settaDatiDefaultUVM, then either inserts a segnalazione or opens a UVM case
     * directly, and writes id_caso, pr_data and tipo_caso 0 back into h. n_cartella and
     * dt_ammissione are required.
     */
    private void costruisciSegnal_DatiCasoUVM(ISASConnection dbc, Hashtable h) throws Exception {
        mySystemOut(" - costruisciSegnal_DatiCasoUVM()");
        Hashtable result = new Hashtable();
        String n_cartella = null;
        String datarif = null;
        String pr_data = null;
        try {
            n_cartella = h.get("n_cartella").toString();
            datarif = h.get("dt_ammissione").toString();
        } // end try block
        catch (Exception e) {
            System.out.println(new StringBuffer(nomeEJB).append(" costruisciSegnal_DatiCasoUVM() - ").append("mancano dati per ricavare pr_data ").append(e).toString());
            throw e;
        } // end catch block
        try {
            // settaDatiDefaultUVM runs before the missing-project check, so it is called even when
            // no project is found and CariException follows.
            ISASRecord progetto_rif = getProgetto(dbc, n_cartella, datarif);
            if (progetto_rif != null) {
                pr_data = progetto_rif.get("pr_data").toString();
            }

            result.put("n_cartella", n_cartella);
            result.put("dt_segnalazione", h.get("dt_ammissione"));
            result.put("operZonaConf", h.get("cod_operatore"));
            gestore_segnalazioni.settaDatiDefaultUVM(dbc, result);
            if (pr_data == null) {
                throw new CariException(new StringBuffer(nomeEJB).append(" costruisciSegnal_DatiCasoUVM() - non e' stato trovato un progetto ").toString());
            }
            result.put("pr_data", pr_data);
            Integer caso = null;
            // With segnalazioni managed (isSegnalDaGestire with 0) the case comes from a new
            // segnalazione, and a CariException from that insert is replaced by one with code -2;
            // otherwise apriCasoUvm opens the case directly.
            if (gestore_segnalazioni.isSegnalDaGestire(dbc, 0)) {
                try {
                    ISASRecord segn = gestore_segnalazioni.insert(dbc, result);
                    if (segn == null) {
                        throw new Exception(new StringBuffer(nomeEJB).append(" costruisciSegnal_DatiCasoUVM() - ERRORE creazione segnalazione ").toString());
                    }
                    caso = new Integer(segn.get("id_caso").toString());
                }//fine try block
                catch (CariException e) {
                    System.out.println(new StringBuffer(nomeEJB).append(" costruisciSegnal_DatiCasoUVM(): ERRORE creazione segnalazione !!!!!").toString());
                    throw new CariException(new StringBuffer(nomeEJB).append(" costruisciSegnal_DatiCasoUVM() - ").append("Mancata comunicazione evento - AMMISSIONE ").toString(), -2);
                } // fine catch block
            } else {

                caso = gestore_casi.apriCasoUvm(dbc, result);
            } // fine else block

            h.put("id_caso", caso);
            h.put("pr_data", pr_data);
            h.put("tipo_caso", new Integer(0));
        }// fine try
        catch (Exception e) {
            System.out.println(new StringBuffer(nomeEJB).append(" ERRORE costruisciSegnal_DatiCasoUVM() - ").append(e).toString());
            throw e;
        } // fine catch block

    } // fine costruisciSegnal_DatiCasoUVM

    /**
     * n_cartella, pr_data and id_caso must be present; a missing one throws NullPointerException,
     * which is logged and rethrown. Existing progr 0, 1 and 2 give 3; a case with no rows gives 0.
     */
    private Integer getSuccProgr(ISASConnection dbc, Hashtable h) throws Exception {
        String cartella = null;
        String pr_data = null;
        String caso = null;
        try {
            cartella = h.get("n_cartella").toString();
            pr_data = h.get("pr_data").toString();
            caso = h.get("id_caso").toString();
        } //fine try block
        catch (Exception e) {
            System.out.println(new StringBuffer(nomeEJB).append(" getSuccProgr() - ").append("manca chiave primaria! ").append(e).toString());
            throw e;
        } // fine catch block
        try {
            String sel = new StringBuffer("SELECT MAX(progr) progrmax FROM caso_ammidimi WHERE  n_cartella = ").append(sqlNumero(cartella)).append(" AND pr_data = ").append(dbc.formatDbDate(pr_data)).append(" AND id_caso = ").append(sqlNumero(caso)).toString();
            mySystemOut(new StringBuffer(" getSuccProgr() - sel == ").append(sel).toString());
            ISASRecord rec = dbc.readRecord(sel);
            if (rec != null && rec.get("progrmax") != null && !rec.get("progrmax").equals("")) {
                int progr = Integer.parseInt(rec.get("progrmax").toString());
                progr++;
                return new Integer(progr);
            } else {
                return new Integer(0);
            } // fine else block

        } //fine try block
        catch (Exception e) {
            System.out.println(new StringBuffer(nomeEJB).append(" ERRORE getSuccProgr()  ").append(e).toString());
            throw e;
        } // fine catch block

    } // fine getSuccProgr

    /**
     * Reads one caso_ammidimi row by the five-part key n_cartella, pr_data, id_caso, progr and
     * codice_evento; all five must be in h, and a missing one is logged and rethrown.
     */
    public ISASRecord queryKey(ISASConnection dbc, Hashtable h) throws Exception {
        mySystemOut(new StringBuffer(" queryKey() - H == ").append(h.toString()).toString());
        String cartella = null;
        String pr_data = null;
        String caso = null;
        String progr = null;
        String uniqueprogr = null;
        try {
            cartella = h.get("n_cartella").toString();
            pr_data = h.get("pr_data").toString();
            caso = h.get("id_caso").toString();
            progr = h.get("progr").toString();
            uniqueprogr = h.get("codice_evento").toString();
        } // fine try block
        catch (Exception e) {
            System.out.println(new StringBuffer(nomeEJB).append(" queryKey() - ").append("manca chiave primaria! ").append(e).toString());
            throw e;
        } // fine catch block
        try {
            String sel = new StringBuffer("SELECT * FROM caso_ammidimi WHERE  n_cartella = ").append(sqlNumero(cartella)).append(" AND pr_data = ").append(dbc.formatDbDate(pr_data)).append(" AND id_caso = ").append(sqlNumero(caso)).append(" AND progr = ").append(sqlNumero(progr)).append(" AND codice_evento = ").append(sqlNumero(uniqueprogr)).toString();
            mySystemOut(new StringBuffer(" queryKey() - sel == ").append(sel).toString());
            return dbc.readRecord(sel);
        } // fine try block
        catch (Exception e) {
            System.out.println(new StringBuffer(nomeEJB).append(" ERRORE queryKey()  ").append(e).toString());
            throw e;
        }// fine catch block
    } // fine queryKey

    private ISASRecord getCasoUVMRif(ISASConnection dbc, Hashtable h) throws Exception, CariException {
        ISASRecord dbr = null;
        String n_cartella = null;
        String datarif = null;
        try {
            n_cartella = h.get("n_cartella").toString();
            // The reference date comes from getDtRif; without one an Exception is thrown.
            datarif = getDtRif(h);
            if (datarif == null) {
                throw new Exception(new StringBuffer(nomeEJB).append(" getCasoUVMRif() - manca data di riferimento! ").toString());
            }
        }// fine try block
        catch (Exception e) {
            System.out.println(new StringBuffer(nomeEJB).append(" getCasoUVMRif() - manca chiave primaria! ").append(e).toString());
            throw e;
        } // end catch block
        mySystemOut(new StringBuffer(" getCasoUVMRif() - datarif =[").append(datarif).append("]").toString());
        try {
            // A case is searched only inside a project open at the reference date; with no such
            // project the result is null.
            ISASRecord progetto_rif = getProgetto(dbc, n_cartella, datarif);
            if (progetto_rif != null) {
                String pr_data = progetto_rif.get("pr_data").toString();
                Hashtable paramCaso = new Hashtable();
                paramCaso.put("n_cartella", n_cartella);
                paramCaso.put("pr_data", pr_data);
                paramCaso.put("dtRif", datarif);
                //prima controllo se è presente un caso in corso alla data
                dbr = gestore_casi.getCasoUvmAllaData(dbc, paramCaso);
                //altrimenti controllo se era presente una segnalazione in corso
                if (dbr == null) {
                    // When no case is open at the date, a case whose segnalazione was open then is
                    // used instead.
                    dbr = gestore_casi.getCasoUvmSegnAllaData(dbc, paramCaso);
                }
                mySystemOut(new StringBuffer(" getCasoUVMRif() - caso restituito == ").append((dbr != null ? dbr.getHashtable().toString() : "NON TROVATO!!")).toString());
// non posso inserire un'ammissione o una dimissione
// in una data in cui il caso era chiuso
                if (dbr != null && dbr.get("dt_conclusione") != null) {
                    // A found case with dt_conclusione is dropped when
                    // NumberDateFormat.dateCompare returns 2 for the conclusion date against the
                    // reference date; both dates are first converted to gg-mm-aaaa.
                    String dtConcl = this.ndf.formDate(dbr.get("dt_conclusione").toString(), "gg-mm-aaaa");
                    String dtRif = this.ndf.formDate(datarif, "gg-mm-aaaa");
                    if (NumberDateFormat.dateCompare(dtConcl, dtRif) == 2) {
                        System.out.println(new StringBuffer(nomeEJB).append(" getCasoUVMRif(): CASO UVM CHIUSO alla data=[").append(dtConcl).append("]!!!!!").toString());
                        dbr = null;
                    } // fine if block
                } // fine if block

            } //fine if
            return dbr;
        } // fine try block
        catch (CariException e) {
            System.out.println(new StringBuffer(nomeEJB).append(" CariException - getCasoUVMRif() - ").append(e).toString());
            throw e;
        }
        catch (Exception e) {
            System.out.println(new StringBuffer(nomeEJB).append(" ERRORE getCasoUVMRif() - ").append(e).toString());
            throw e;
        } // fine catch block

    } // fine getCasoUVMRif

    private ISASRecord getProgetto(ISASConnection dbc, String cartella, String dataRif) throws Exception {
        ISASRecord rec = null;
        try {
            // Both ends are inclusive: a project opened on the reference date, or closed on it,
            // still matches.
            String sel = new StringBuffer(" SELECT * FROM progetto WHERE n_cartella = ").append(sqlNumero(cartella)).append(" AND pr_data <= ").append(dbc.formatDbDate(dataRif)).append(" AND (pr_data_chiusura IS NULL ").append(" OR pr_data_chiusura >= ").append(dbc.formatDbDate(dataRif)).append(")").toString();
            mySystemOut(new StringBuffer(" - getProgetto() - sel == ").append(sel).toString());
            rec = dbc.readRecord(sel);
            return rec;
        } //fine try block
        catch (Exception e) {
            System.out.println(new StringBuffer(nomeEJB).append(" ERRORE getProgetto() - ").append(e).toString());
            throw e;
        }// fine catch block

    } // fine getProgetto

    /**
     * Updates the row of h identified by codice_evento within the case open at the reference date,
     * merging h over the stored row and writing it through the record overload. Returns null when
     * the flow is not managed or the row is not found.
     */
    public ISASRecord updateAmmiDimi(ISASConnection dbc, Hashtable h) throws Exception, CariException {

        ISASRecord amm = null;
        if (!isDaGestireCasoAmmiDimi(dbc)) {

            return amm;
        }
        try {
//Verifico la presenza di un caso e segnalazione per l'update dello sdo
            ISASRecord caso = getCasoUVMRif(dbc, h);
            // Without a case at the reference date, raiseExcNoCaso is called and null is returned
            // if it comes back.
            if (caso != null) {

                String cartella = null;
                String prdata = null;
                String idcaso = null;
                String codevento = null;

                // pr_data and id_caso come from the case found at the reference date, not from h;
                // n_cartella and codice_evento must be in h.
                try {
                    cartella = h.get("n_cartella").toString();
                    prdata = caso.get("pr_data").toString();
                    idcaso = caso.get("id_caso").toString();
                    codevento = h.get("codice_evento").toString();

                } //fine try block
                catch (Exception e) {
                    System.out.println(new StringBuffer(nomeEJB).append(" ERRORE - updateAmmiDimi() - ").append("MANCA CHIAVE PRIM. ").append(e).toString());
                    throw e;
                } // fine catch block

                // The row is found by case and codice_evento, without progr.
                String sel = new StringBuffer(" SELECT * FROM caso_ammidimi WHERE ").append(" n_cartella = ").append(sqlNumero(cartella)).append(" AND id_caso = ").append(sqlNumero(idcaso)).append(" AND pr_data = ").append(dbc.formatDbDate(prdata)).append(" AND codice_evento = ").append(sqlNumero(codevento)).toString();
                mySystemOut(new StringBuffer(nomeEJB).append(".updateAmmiDimi () - sel == ").append(sel).toString());


                amm = dbc.readRecord(sel);
                // aggiungo ad h, con valore vuoto, le colonne di caso_ammidimi che non contiene
                Hashtable keys = dbc.newRecord("caso_ammidimi").getDBRecord().getHashtable();
                // Each caso_ammidimi column absent from h is added with an empty string; as all of
                // h is later copied onto the stored row, those columns are written as empty
                // strings, while columns present in h replace the stored values.
                Enumeration e = keys.keys();
                String curr_key = "";
                while (e.hasMoreElements()) {
                    curr_key = e.nextElement().toString();
                    if (!h.containsKey(curr_key)) {
                        h.put(curr_key, "");
                    } // fine if block

                }    // fine while block
                if (amm != null) {
                    // An explicit codice_ist_sts11 becomes ist_codice; otherwise the stored
                    // ist_codice is kept as codice_ist_sts11 for the zone lookup.
                    if (h.get("codice_ist_sts11") != null) {
                        h.put("ist_codice", h.get("codice_ist_sts11").toString());
                    } else {
                        h.put("codice_ist_sts11", amm.get("ist_codice").toString());
                    } // end else block

                    // Zone resolution runs only when h lacks zon_ero; region and health unit
                    // missing from h are taken from the stored row first, as getPresidioZona needs
                    // all three inputs.
                    if (!h.containsKey("zon_ero")) {
                        mySystemOut(new StringBuffer(nomeEJB).append(".updateAmmiDimi () - ricerco zonaErogazione").toString());
                        if (!h.containsKey("reg_ero") &&
                                amm.getHashtable().containsKey("reg_ero")) {
                            h.put("reg_ero", amm.get("reg_ero"));
                        } //fine if
                        if (!h.containsKey("asl_ero") &&
                                amm.getHashtable().containsKey("asl_ero")) {
                            h.put("asl_ero", amm.get("asl_ero"));
                        } //fine if
                        getPresidioZona(dbc, h);
                    } // end if block
                    //fine controllo ist
                    // sovrascrivo la riga recuperata con i dati di h
                    Enumeration en = h.keys();
                    // Keys of h overwrite the stored values one by one.
                    while (en.hasMoreElements()) {
                        String ch = en.nextElement().toString();
                        amm.put(ch, h.get(ch));
                    } // fine while block


                    // The record overload writes the row and applies a discharge path change; its
                    // progr is copied back into h so inserisciAmmiDimiCaso can reread the row with
                    // queryKey.
                    amm = updateAmmiDimi(dbc, amm);
                    h.put("progr", amm.get("progr"));
                    return amm;
                }
                return amm;

            } else {
                String datarif = getDtRif(h);
                gestErog.raiseExcNoCaso(dbc, h.get("n_cartella").toString(), datarif);
                return amm;
            }

        } // fine try block


        catch (CariException e) {
            System.out.println(new StringBuffer(nomeEJB).append(" ERRORE generazione evento - gestisciEventoAmmiDimi() - ").append(e).toString());
            throw e;
        } // fine catch block


    } // fine updateAmmiDimi

    /**
     * Writes amm, rereads it by case key and codice_evento and, when path changes are configured
     * and the stored row is a discharge, applies the matching change row. Admission-side changes
     * are not applied here.
     */
    public ISASRecord updateAmmiDimi(ISASConnection dbc, ISASRecord amm) throws Exception {
        boolean cng_perc = false;
        // The key select is built before amm is touched, from its n_cartella, id_caso, pr_data and
        // codice_evento.
        String sel = new StringBuffer(" SELECT * FROM caso_ammidimi WHERE ").append(" n_cartella = ").append(sqlNumero(amm.get("n_cartella").toString())).append(" AND id_caso = ").append(sqlNumero(amm.get("id_caso").toString())).append(" AND pr_data = ").append(dbc.formatDbDate(amm.get("pr_data").toString())).append(" AND codice_evento = ").append(sqlNumero(amm.get("codice_evento").toString())).toString();
        cng_perc = (getValueCONF(dbc, "SINS", "RFC115_6").equals("SI"));
        ISASRecord cambio_percorso = null;
        // ist_codice and codice_ist_sts11 are aligned before the write, with an explicit
        // codice_ist_sts11 taking precedence.
        amm.put("ammi_mod", "S");
        if (amm.get("codice_ist_sts11") != null) {
            amm.put("ist_codice", amm.get("codice_ist_sts11").toString());
        } else {
            amm.put("codice_ist_sts11", amm.get("ist_codice").toString());
        } // end else block

        mySystemOut(new StringBuffer(nomeEJB).append(".updateAmmiDimi () - AMM SCRIVO == ").append(amm.getHashtable().toString()).toString());
        dbc.writeRecord(amm);
        // ammi_mod was set to S just above, so the row is reread and written again with N and ends
        // with N after two writes.
        if ((amm.get("ammi_mod") != null) && amm.get("ammi_mod").toString().equals("S")) {
            mySystemOut("aggiornamento ammi_mod");
            amm = dbc.readRecord(sel);
            amm.put("ammi_mod", "N");
            mySystemOut(new StringBuffer(nomeEJB).append(".updateAmmiDimi () - AMM SCRIVO(2) == ").append(amm.getHashtable().toString()).toString());
            dbc.writeRecord(amm);
        }
        // The stored row, reread after the writes, decides both the discharge test and the change
        // lookup.
        amm = dbc.readRecord(sel);
        boolean isDimissione = isDimissione(amm.getHashtable());
        if (cng_perc) {
            // getCambioPercorso receives a Hashtable.clone of the row's map.
            Hashtable h_amm = (Hashtable) amm.getHashtable().clone();
            mySystemOut("updateAmmiDimi: cambio percorso configurato");
            cambio_percorso = getCambioPercorso(dbc, h_amm, isDimissione(h_amm));
            if (cambio_percorso != null) {
                mySystemOut(new StringBuffer("updateAmmiDimi: cambio percorso trovato hash = ").append(cambio_percorso.getHashtable().toString()).toString());
            }
        }
        // Only a discharge applies a change here: the new case starts the day after discharge and
        // the old case concludes on the discharge date. The returned case id is not used and
        // percorso_cambiato is not set.
        if (isDimissione && cambio_percorso != null) {
//capire come si fa a considerare il cambio percorso direttamento nel metodo setFineCaso(la data di presa in carico dovrebbe essere il giorno dopo)
            cambio_percorso.put("data_presa_carico", getDayAfter(DateFormat(amm.get("dt_dimissione").toString())));
            cambio_percorso.put("dt_conclusione", amm.get("dt_dimissione").toString());
            gestisciCambioPercDimissione(dbc, cambio_percorso);
        }
        return amm;
    }

    /**
     * A row counts as a discharge only when dt_dimissione is non-blank and tipo_dimissione is
     * non-blank and not "0" after trimming; a discharge date with tipo_dimissione "0" still counts
     * as an admission.
     */
    private boolean isDimissione(Hashtable amm) {
        boolean dimesso = false;
        dimesso = amm.get("dt_dimissione") != null &&
                !amm.get("dt_dimissione").toString().trim().equals("") && amm.get("tipo_dimissione") != null && !amm.get("tipo_dimissione").toString().trim().equals("") && !amm.get("tipo_dimissione").toString().trim().equals("0");
        return dimesso;
    }

    /**
     * Looks up the presidio by region, health unit and presidio code, stores its despres, and sets
     * zon_ero to the cod_ist of the presidio's comune, or "0" when the presidio has no comune code
     * or the comune row lacks cod_ist.
     */
    private void getPresidioZona(ISASConnection dbc, Hashtable h) throws Exception {
        System.out.println(new StringBuffer(nomeEJB).append(" - getPresidioZona() - H == ").append(h.toString()).toString());
        try {
            String pres = (String) h.get("codice_ist_sts11");
            String regione = (String) h.get("reg_ero");
            String usl = (String) h.get("asl_ero");
            // The three inputs are cast to String, so another type throws ClassCastException; a
            // missing one throws Exception.
            if (regione == null || usl == null || pres == null) {
                throw new Exception(new StringBuffer(nomeEJB).append(" getPresidioZona() - ").append("Impossibile recuperare zona erogante ").append("dell'istituto ").toString());
            }

            String selPres = new StringBuffer(" SELECT * FROM presidi WHERE ").append("codreg = '").append(sqlTesto(regione)).append("' AND ").append("codazsan = '").append(sqlTesto(usl)).append("' AND ").append("codpres = '").append(sqlTesto(pres)).append("' ").toString();
            System.out.println(new StringBuffer(nomeEJB).append(" - selectIst() - PRESIDIO == ").append(selPres).toString());
            ISASRecord dbrPres = dbc.readRecord(selPres);
            // With no presidio row, h gets neither despres nor zon_ero and no error is raised.
            if (dbrPres != null) {
                h.put("despres", dbrPres.get("despres"));
                String codCom = (String) dbrPres.get("codcom");
                String codZona = "0";
//recupero il comune
                if (codCom != null && !codCom.trim().equals("")) {
                    String selC = new StringBuffer("SELECT * FROM ")
                            .append("comuni WHERE codice = '")
                            .append(sqlTesto(codCom)).append("'")
                            .toString();
                    ISASRecord dbrC = dbc.readRecord(selC);
                    if (dbrC != null && dbrC.get("cod_ist") != null) {
                        codZona = dbrC.get("cod_ist").toString();
                    }
                }

                h.put("zon_ero", codZona);
            }



        } // fine try block
        catch (Exception e) {
            System.out.println(new StringBuffer(nomeEJB).append(" ERRORE getPresidioZona() - ").append(e).toString());
            throw e;
        }// fine catch block
    } // fine getPresidioZona

    /**
     * Decides whether any caso_ammidimi handling happens at all.
     */
    public boolean isDaGestireCasoAmmiDimi(ISASConnection dbc) throws Exception {
        boolean rit = false;
        try {
            int ubic = gestore_segnalazioni.leggiAdRsaUbic(dbc);
            // The result is true only when leggiAdRsaUbic returns 1: values of 0 or below skip the
            // switch and leave false, and values above 1 reach default, which logs and returns
            // false.
            if (ubic > 0) {
                switch (ubic) {
                    case 0: {
                        rit = true;
                        break;
                    } // fine case block
                    case 1: {
                        rit = true;
                        break;
                    } // fine case block
                    default: {
                        System.out.println(new StringBuffer(nomeEJB).append(" ubic=[").append(ubic).append("]: ").append("NON SI DEVE GESTIRE caso_ammidimi !!").toString());
                        rit = false;
                        break;
                    } // fine default block

                } // fine switch block
            } /* fine if block*/

            return rit;
        } // fine try block
        catch (Exception e) {
            System.out.println(new StringBuffer(nomeEJB).append(" ERRORE isDaGestireCasoAmmiDimi() - ").append(e).toString());
            throw e;
        } // fine catch block

    } // fine isDaGestireCasoAmmiDimi

    /**
     * Returns the most recent active puauvm_cng_perc row (highest pr_progr) of the case that
     * applies to a discharge or to an admission, or the result of readRecord when none matches.
     */
    private ISASRecord getCambioPercorso(ISASConnection dbc, Hashtable h, boolean isDimissione) throws Exception {
        ISASRecord ret = null;
        String tipo_prestazione = "";
        String id_caso = "";
        if (h.containsKey("tipo_prestazione")) {
            if (h.get("tipo_prestazione") != null) {
                tipo_prestazione = h.get("tipo_prestazione").toString();
            }
        }
        if (h.containsKey("id_caso")) {
            if (h.get("id_caso") != null) {
                id_caso = h.get("id_caso").toString();
            }
        }
        String sql = "";
        // n_cartella and pr_data are required; an absent id_caso reaches sqlNumero as "" and
        // throws IllegalArgumentException.
        String n_cartella = sqlNumero(h.get("n_cartella").toString());
        id_caso = sqlNumero(id_caso);
        String pr_data = h.get("pr_data").toString();
        // An empty mapping, for an unknown or non-numeric tipo_prestazione, drops the path filter
        // so changes of any path match.
        String tipo_percorso_prog = getPerProgfromPrestaz(dbc, tipo_prestazione);
        if (isDimissione) {
            // Discharge: the change must start from this path and have tipo_transizione outside 2,
            // 3 and 5, or be 3 with no data_inizio_cambio yet; the subselect repeats the same
            // filters to pick the highest pr_progr.
            sql = new StringBuffer("select * from puauvm_cng_perc where n_cartella = ").append(n_cartella).append(" and pr_data = ").append(dbc.formatDbDate(pr_data)).append(" and id_caso = ").append(id_caso).append(" and cambio_attivo = 'S'").append((tipo_percorso_prog.equals("") ? ("") : new StringBuffer(" and tipo_percorso_orig = ").append(tipo_percorso_prog).toString())).append(" and (tipo_transizione not in (2,3,5) ").append(" or (tipo_transizione = 3 and data_inizio_cambio is null))").append(" and pr_progr in ").append("(select max(pr_progr) from puauvm_cng_perc where n_cartella = ").append(n_cartella).append(" and pr_data = ").append(dbc.formatDbDate(pr_data)).append(" and id_caso = ").append(id_caso).append((tipo_percorso_prog.equals("") ? ("") : new StringBuffer(" and tipo_percorso_orig = ").append(tipo_percorso_prog).toString())).append(" and (tipo_transizione not in (2,3,5) ").append(" or (tipo_transizione = 3 and data_inizio_cambio is null))").append(" and cambio_attivo = 'S')").toString();
        } else {
            // Admission: the change must lead to this path and have tipo_transizione 2 or 5, or be
            // 3 started but not ended; the subselect repeats the filters to pick the highest
            // pr_progr.
            sql = new StringBuffer("select * from puauvm_cng_perc where n_cartella = ").append(n_cartella).append(" and pr_data = ").append(dbc.formatDbDate(pr_data)).append(" and id_caso = ").append(id_caso).append(" and cambio_attivo = 'S'").append((tipo_percorso_prog.equals("") ? ("") : new StringBuffer(" and percorso_progettato = ").append(tipo_percorso_prog).toString())).append(" and (tipo_transizione in (2,5)").append(" or (tipo_transizione = 3 and data_inizio_cambio is not null and data_fine_cambio is null))").append(" and pr_progr in ").append("( select max(pr_progr) from puauvm_cng_perc where n_cartella = ").append(n_cartella).append(" and pr_data = ").append(dbc.formatDbDate(pr_data)).append(" and id_caso = ").append(id_caso).append((tipo_percorso_prog.equals("") ? ("") : new StringBuffer(" and percorso_progettato = ").append(tipo_percorso_prog).toString())).append(" and (tipo_transizione in (2,5)").append(" or (tipo_transizione = 3 and data_inizio_cambio is not null and data_fine_cambio is null))").append(" and cambio_attivo = 'S'").append(")").toString();
        }
        mySystemOut(new StringBuffer("getCambioPercorso: select = ").append(sql).toString());
        ret = dbc.readRecord(sql);
        return ret;
    }

    private String getPerProgfromPrestaz(ISASConnection dbc, String tipo_prestazione) {
        String ret = "";
        int tipo = 0;
        try {
            tipo = Integer.parseInt(tipo_prestazione);
        } catch (Exception e) {
            mySystemOut(new StringBuffer("prestazione non numerico oppure nulla: ").append(tipo_prestazione).toString());
        }
        // Values 1, 3, 5, 8 and 26 map to RSA_PERMANENTE; 2, 4, 6, 7, 9 and 25 to RSA_TEMPORANEA;
        // 10 and 21 to 24 to CD; 11 to CDA. 0, every other number and text that does not parse,
        // left as 0, give "".
        switch (tipo) {
            case 0:
                ret = "";
                break;
            case 1:
                ret = RSA_PERMANENTE;
                break;
            case 2:
                ret = RSA_TEMPORANEA;
                break;
            case 3:
                ret = RSA_PERMANENTE;
                break;
            case 4:
                ret = RSA_TEMPORANEA;
                break;
            case 5:
                ret = RSA_PERMANENTE;
                break;
            case 6:
                ret = RSA_TEMPORANEA;
                break;
            case 7:
                ret = RSA_TEMPORANEA;
                break;
            case 8:
                ret = RSA_PERMANENTE;
                break;
            case 9:
                ret = RSA_TEMPORANEA;
                break;
            case 10:
                ret = CD;
                break;
            case 11:
                ret = CDA;
                break;
            case 21:
                ret = CD;
                break;
            case 22:
                ret = CD;
                break;
            case 23:
                ret = CD;
                break;
            case 24:
                ret = CD;
                break;
            case 25:
                ret = RSA_TEMPORANEA;
                break;
            case 26:
                ret = RSA_PERMANENTE;
                break;
            default:
                ret = "";
        }
        return ret;
    }

    /**
     * Applies an admission-side change by tipo_transizione: 2 and 5 close and reopen through
     * gestisciCambioPercorso, 3 ends the change and opens a new case here, any other value returns
     * "" and changes nothing.
     */
    private String gestisciCambioPercAmmissione(ISASConnection dbc, ISASRecord cambio_percorso) throws Exception {
        int tipo_transizione = Integer.parseInt(cambio_percorso.get("tipo_transizione").toString());
        String id_caso = "";
        switch (tipo_transizione) {
            case 2:
                id_caso = gestisciCambioPercorso(dbc, cambio_percorso, true);
                break;
            case 3:
            {
                Hashtable h = cambio_percorso.getHashtable();
                // data_fine_cambio gets the change row's dt_presa_carico, then every change of the
                // project is deactivated before the new segnalazione is inserted.
                aggiornaDataCambioPercorso(dbc, cambio_percorso, "data_fine_cambio");
                disattivaCambioPercorso(dbc, h);
                h.remove("dt_conclusione");
                // The segnalazione is dated with the change row's dt_presa_carico; for the presa
                // in carico that value moves to dt_presa_carico_inviata and dt_presa_carico
                // becomes data_presa_carico, the admission date.
                h.put("dt_segnalazione", h.get("dt_presa_carico").toString());
                mySystemOut(new StringBuffer("nuova_ammissione: inserisco segnalazione hash = ").append(h.toString()).toString());
                ISASRecord caso_new = gestore_segnalazioni.insert(dbc, h);
                h.put("id_caso", caso_new.get("id_caso").toString());
                id_caso = caso_new.get("id_caso").toString();
                h.put("dt_presa_carico_inviata", h.get("dt_presa_carico").toString());
                h.put("dt_presa_carico", h.get("data_presa_carico").toString());
                mySystemOut(new StringBuffer("gestisciChiusuraRiapertura: inserisco presacarico hash = ").append(h.toString()).toString());
                gestore_presacarico.insert(dbc, h);
                break;
            }
            case 5:
                id_caso = gestisciCambioPercorso(dbc, cambio_percorso, true);
        }
        return id_caso;
    }

    /**
     * Copies dt_presa_carico of the change row into the named date column of that row. A failure
     * rolls back the transaction on dbc and is rethrown.
     */
    private void aggiornaDataCambioPercorso(ISASConnection dbc, ISASRecord dbr, String data) throws Exception {
        boolean done = false;
        String sql = new StringBuffer("select * from puauvm_cng_perc where n_cartella = ").append(sqlNumero(dbr.get("n_cartella").toString())).append(" and pr_data = ").append(dbc.formatDbDate(dbr.get("pr_data").toString())).append(" and id_caso = ").append(sqlNumero(dbr.get("id_caso").toString())).append(" and pr_progr = ").append(sqlNumero(dbr.get("pr_progr").toString())).toString();
        // The row is reread outside the try, so a failing read is thrown without a rollback.
        ISASRecord ret = dbc.readRecord(sql);
        try {
            ret.put(data, dbr.get("dt_presa_carico"));
            dbc.writeRecord(ret);
            done = true;
        } catch (Exception e) {
            // done is still false whenever this catch runs, so a rollback is always attempted; a
            // failing rollback is only logged and the original exception is rethrown.
            if (!done) {
                try {
                    dbc.rollbackTransaction();
                } catch (Exception e1) {
                    mySystemOut("Errore eseguento una rollback in aggiornaDataFinePercorso...");
                }
            }
            throw e;
        }

    }

    /**
     * Applies a discharge-side change by tipo_transizione: 1 and 4 close and reopen through
     * gestisciCambioPercorso, 3 and 5 only stamp data_inizio_cambio and return "", so
     * checkCambioPercorso creates no new case for them. Other values return "".
     */
    private String gestisciCambioPercDimissione(ISASConnection dbc, ISASRecord cambio_percorso) throws Exception {
        String id_caso = "";
        int tipo_transizione = Integer.parseInt(cambio_percorso.get("tipo_transizione").toString());
        switch (tipo_transizione) {
            case 1:
                id_caso = gestisciCambioPercorso(dbc, cambio_percorso, true);
                break;
            case 3:
                aggiornaDataCambioPercorso(dbc, cambio_percorso, "data_inizio_cambio");
                break;
            case 4:
                id_caso = gestisciCambioPercorso(dbc, cambio_percorso, true);
                break;
            case 5:
                aggiornaDataCambioPercorso(dbc, cambio_percorso, "data_inizio_cambio");
        }
        return id_caso;
    }

    /**
     * Deactivates every change of the project, closes the old case and opens the new one, then
     * resets tempo_t of the PUA form and shifts later rows when cambia_tempo_t is true. Exceptions
     * are printed and rethrown.
     */
    private String gestisciCambioPercorso(ISASConnection dbc, ISASRecord dbr, boolean cambia_tempo_t) throws Exception {
        String id_caso = "";
        mySystemOut(dbr.getHashtable().toString());
        try {
            Hashtable h_clone = dbr.getHashtable();
            disattivaCambioPercorso(dbc, h_clone);
            id_caso = gestisciChiusuraRiapertura(dbc, h_clone);
            if (cambia_tempo_t) {
                aggiornaTempoT(dbc, h_clone, true);
            }
            return id_caso;
        } catch (Exception e1) {
            e1.printStackTrace();
            throw e1;
        }

    }

    /**
     * Sets cambio_attivo to N on every puauvm_cng_perc row of the folder and project, whatever its
     * id_caso or pr_progr, so getCambioPercorso finds none of them afterwards.
     */
    private void disattivaCambioPercorso(ISASConnection dbc, Hashtable h) throws DBSQLException, DBMisuseException, ISASPermissionDeniedException, ISASMisuseException {
        String pr_data = h.get("pr_data").toString();
        String n_cartella = h.get("n_cartella").toString();
        String sql = new StringBuffer("update puauvm_cng_perc set cambio_attivo = 'N' where n_cartella = ").append(sqlNumero(n_cartella)).append(" and pr_data = ").append(dbc.formatDbDate(pr_data)).toString();
        dbc.execSQL(sql);
    }

    private String gestisciChiusuraRiapertura(ISASConnection dbc, Hashtable h_clone) throws Exception {
        mySystemOut(new StringBuffer("gestisciChiusuraRiapertura: chiudo il caso precedente hash = ").append(h_clone.toString()).toString());
        String id_caso = "";
        // chiudiCaso reads the case data from the change-row map, including the dt_conclusione set
        // by checkCambioPercorso.
        gestore_casi.chiudiCaso(dbc, h_clone);
        // dt_conclusione is removed before the segnalazione and presa in carico inserts so they do
        // not receive it, and tipo_caso is set to "0" for the new segnalazione.
        h_clone.remove("dt_conclusione");
        h_clone.put("tipo_caso", Integer.toString(0));
        mySystemOut(new StringBuffer("gestisciChiusuraRiapertura: inserisco segnalazione hash = ").append(h_clone.toString()).toString());
        ISASRecord caso_new = gestore_segnalazioni.insert(dbc, h_clone);
        h_clone.put("id_caso", caso_new.get("id_caso").toString());
        id_caso = caso_new.get("id_caso").toString();
        // The new case is set to tempo_t 0 and stato 1 with data_presa_carico as its
        // take-in-charge date, using the key returned by the segnalazione insert.
        Hashtable update_caso = new Hashtable();
        update_caso.put("tempo_t", "0");
        update_caso.put("stato", "1");
        update_caso.put("dt_presa_carico", h_clone.get("data_presa_carico").toString());
        update_caso.put("id_caso", caso_new.get("id_caso").toString());
        update_caso.put("n_cartella", caso_new.get("n_cartella").toString());
        update_caso.put("pr_data", caso_new.get("pr_data").toString());
        ISASRecord caso_modificato = gestore_casi.updateCaso(dbc, update_caso);
        mySystemOut(new StringBuffer("Nuovo caso =").append(caso_modificato.getHashtable().toString()).toString());
        // The presa in carico is inserted with data_presa_carico as dt_presa_carico and the new
        // id_caso put into the map above.
        h_clone.put("dt_presa_carico", h_clone.get("data_presa_carico").toString());
        mySystemOut(new StringBuffer("gestisciChiusuraRiapertura: inserisco presacarico hash = ").append(h_clone.toString()).toString());
        gestore_presacarico.insert(dbc, h_clone);
        return id_caso;
    }

    /**
     * Parses text beginning with yyyy-MM-dd. SimpleDateFormat.parse stops after the pattern, so a
     * trailing time part is ignored, and it is lenient, so month 13 rolls into the next year;
     * other text throws ParseException.
     */
    public Date DateFormat(String dateString) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.parse(dateString);
    }

    /**
     * Calendar.add carries across month and year ends: the first of January gives the last day of
     * December of the year before. The result is yyyy-MM-dd in the default time zone.
     */
    public static String getDayBefore(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR, -1);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(cal.getTime());
    }

    /**
     * Same carry rules as getDayBefore: the last day of a month gives the first day of the next.
     */
    private static String getDayAfter(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR, 1);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(cal.getTime());

    }

    /**
     * Resets tempo_t of the puauvm row named by progr_scheda_puac to 0, does the same for the
     * matching scale rows, and with conSuccessivi shifts later rows down by the old value.
     * n_cartella, pr_data and progr_scheda_puac must be in h_clone.
     */
    private void aggiornaTempoT(ISASConnection dbc, Hashtable h_clone, boolean conSuccessivi) throws Exception {
        String scheda_pua_sel = getSelSchedaPuaRif(dbc, h_clone);
        mySystemOut(scheda_pua_sel);
        String n_cartella = h_clone.get("n_cartella").toString();
        String pr_data = h_clone.get("pr_data").toString();
        String progr = h_clone.get("progr_scheda_puac").toString();
        ISASRecord dbr = dbc.readRecord(scheda_pua_sel);
        String tempo_t_orig = dbr.get("tempo_t").toString();
        // updateScaleVal reads tempo_t from dbr, so it has to run before tempo_t is set to 0 here.
        updateScaleVal(dbc, dbr, conSuccessivi);
        dbr.put("tempo_t", "0");
        dbc.writeRecord(dbr);
        if (conSuccessivi) {
            // Later forms are those with tempo_t above the old value and pr_progr above the reset
            // form; each is reread and shifted down by the old value: with old value 3, forms at 5
            // and 7 become 2 and 4.
            String schede_pua_after = new StringBuffer("select * from puauvm where n_cartella =").append(sqlNumero(n_cartella)).append(" and pr_data =").append(dbc.formatDbDate(pr_data)).append(" and tempo_t > ").append(sqlNumero(tempo_t_orig)).append(" and pr_progr > ").append(sqlNumero(progr)).toString();
            ISASCursor dbcur = dbc.startCursor(schede_pua_after);
            ISASRecord dbcurrent = null;
            while (dbcur.next()) {
                dbcurrent = leggiPuauvm(dbc, dbcur.getRecord());
                if (dbcurrent != null) {
                    dbcurrent.put("tempo_t", Integer.toString(Integer.parseInt(dbcurrent.get("tempo_t").toString()) - Integer.parseInt(tempo_t_orig)));
                    dbc.writeRecord(dbcurrent);
                }
            }
            dbcur.close();
        }
    }

    /**
     * Rereads a puauvm row by folder, project date and pr_progr; aggiornaTempoT writes this record
     * rather than the cursor row.
     */
    private ISASRecord leggiPuauvm(ISASConnection dbc, ISASRecord dbr) throws ISASMisuseException, DBSQLException, DBMisuseException, ISASPermissionDeniedException {
        String n_cartella = dbr.get("n_cartella").toString();
        String pr_data = dbr.get("pr_data").toString();
        String progr = dbr.get("pr_progr").toString();
        String sql = new StringBuffer("select * from puauvm where n_cartella = ").append(sqlNumero(n_cartella)).append(" and pr_data = ").append(dbc.formatDbDate(pr_data)).append(" and pr_progr = ").append(sqlNumero(progr)).toString();
        return dbc.readRecord(sql);
    }

    /**
     * For every active scale table, resets to 0 the latest scale row that has the old tempo_t and,
     * with conSuccessivi, shifts later scale rows down by that value. The date window is bounded
     * by the case active on the PUA form's date.
     */
    private void updateScaleVal(ISASConnection dbc, ISASRecord dbr, boolean conSuccessivi) throws Exception {
        String n_cartella = dbr.get("n_cartella").toString();
        String pr_data = dbr.get("pr_data").toString();
        String pr_data_puac = dbr.get("pr_data_puac").toString();
        String tempo_t_orig = dbr.get("tempo_t").toString();
        String data_conclusione = "";
        Hashtable h = new Hashtable();
        h.put("n_cartella", n_cartella);
        h.put("pr_data", pr_data);
        h.put("dtRif", pr_data_puac);
        // When that case has a dt_conclusione, only scale rows dated on or before it are
        // considered; otherwise there is no upper bound.
        ISASRecord caso_attivo = gestore_casi.getCasoAllaData(dbc, h);
        if (caso_attivo != null) {
            if (caso_attivo.get("dt_conclusione") != null) {
                data_conclusione = caso_attivo.get("dt_conclusione").toString();
            }
        }
        Vector tab_schede = getTabSchedeTablenames(dbc);
        Enumeration en = tab_schede.elements();
        String sql = "";
        ISASCursor dbcur = null;
        ISASRecord dbcurrent = null;
        String tabella = "";
        while (en.hasMoreElements()) {
            tabella = ((ISASRecord) en.nextElement()).get("tabella").toString();
            // The subselect finds the latest date among the folder's rows with the old tempo_t;
            // the outer select matches that date only, not tempo_t, and readRecord takes the row.
            sql = new StringBuffer("select * from ").append(tabella).append(" where n_cartella = ").append(sqlNumero(n_cartella)).append(" and ").append(getScalaData(tabella)).append(" in (select max(").append(getScalaData(tabella)).append(") from ").append(tabella).append(" where n_cartella = ").append(sqlNumero(n_cartella)).append((data_conclusione.equals("") ? ("") : new StringBuffer(" and ").append(getScalaData(tabella)).append(" <= ").append(dbc.formatDbDate(data_conclusione)).toString())).append(" and tempo_t = ").append(sqlNumero(tempo_t_orig)).append(")").toString();
            dbcurrent = dbc.readRecord(sql);
            mySystemOut(sql);
            if (dbcurrent != null) {
                dbcurrent.put("tempo_t", "0");
                mySystemOut(new StringBuffer("scala che vado a scrivere: ").append(dbcurrent.getHashtable().toString()).toString());
                dbc.writeRecord(dbcurrent);
                if (conSuccessivi) {
                    // Later rows are those dated on or after the reset row with tempo_t above the
                    // old value; with old value 2, a row at 4 becomes 2. The reset row, now 0, is
                    // not matched again.
                    sql = new StringBuffer("select * from ").append(tabella).append(" where n_cartella = ").append(sqlNumero(n_cartella)).append(" and ").append(getScalaData(tabella)).append(" >= ").append(dbc.formatDbDate(dbcurrent.get(getScalaData(tabella)).toString())).append(" and tempo_t > ").append(sqlNumero(tempo_t_orig)).toString();
                    dbcur = dbc.startCursor(sql);
                    while (dbcur.next()) {
                        ISASRecord dbr1 = leggiScala(dbc, dbcur.getRecord(), tabella);
                        if (dbr1 != null) {
                            dbr1.put("tempo_t", Integer.toString(Integer.parseInt(dbr1.get("tempo_t").toString()) - Integer.parseInt(tempo_t_orig)));
                            mySystemOut(new StringBuffer("aggiorno scala successiva: ").append(dbcurrent.getHashtable().toString()).toString());
                            dbc.writeRecord(dbr1);
                        }
                    }
                    dbcur.close();
                }
            }

        }
    }

    /**
     * The three svama tables keep their date in data_variazione; every other scale table uses
     * data.
     */
    private String getScalaData(String tabella) {
        if (tabella.equals("svama_soc") || tabella.equals("svama_san") || tabella.equals("svama_vcf")) {
            return "data_variazione";
        }
        return "data";
    }

    /**
     * Rereads a scale row by folder and its date column only.
     */
    private ISASRecord leggiScala(ISASConnection dbc, ISASRecord dbr, String tabella) throws ISASMisuseException, DBSQLException, DBMisuseException, ISASPermissionDeniedException {
        ISASRecord ret = null;
        String n_cartella = dbr.get("n_cartella").toString();
        String data = dbr.get(getScalaData(tabella)).toString();
        String sql = new StringBuffer("select * from ").append(tabella).append(" where n_cartella = ").append(sqlNumero(n_cartella)).append(" and ").append(getScalaData(tabella)).append(" = ").append(dbc.formatDbDate(data)).toString();
        ret = dbc.readRecord(sql);
        return ret;
    }

    /**
     * Lists the rows of tab_schede with fl_attivo S; their tabella value is spliced into SQL as a
     * table name.
     */
    private Vector getTabSchedeTablenames(ISASConnection dbc) throws DBSQLException, DBMisuseException, ISASMisuseException, ISASPermissionDeniedException {
        String sql = "select * from tab_schede where fl_attivo = 'S'";
        ISASCursor dbcur = dbc.startCursor(sql);
        Vector ret = dbcur.getAllRecord();
        dbcur.close();
        return ret;
    }

    /**
     * Builds the select for the PUA form named by progr_scheda_puac of the given map, which is the
     * change row in every caller here.
     */
    private String getSelSchedaPuaRif(ISASConnection dbc, Hashtable h) {
        mySystemOut(new StringBuffer("getSelSchedaPuaRif hash = ").append(h.toString()).toString());
        String n_cartella = h.get("n_cartella").toString();
        String pr_data = h.get("pr_data").toString();
        String progr = h.get("progr_scheda_puac").toString();
        return new StringBuffer("select * from puauvm where n_cartella = ").append(sqlNumero(n_cartella)).append(" and pr_data = ").append(dbc.formatDbDate(pr_data)).append("and pr_progr = ").append(sqlNumero(progr)).toString();
    }

    /**
     * Returns conf_txt for the process and key, or NO when the row is missing; callers compare the
     * result with SI, so any other text leaves the feature off.
     */
    private String getValueCONF(ISASConnection dbc, String kproc, String chiave) throws Exception {

        String result = "NO";
        String sel = new StringBuffer("SELECT conf_txt FROM conf ")
                .append(" WHERE  ")
                .append(" conf_kproc = '").append(kproc).append("'").append(" AND conf_key = '").append(chiave).append("' ")
                .toString();
        mySystemOut(new StringBuffer("getValueCONF -- ").append(sel).toString());
        ISASRecord rec = dbc.readRecord(sel);
        if (rec != null) {
            result = rec.get("conf_txt").toString();
        }

        return result;

    }//fine getValueCONF

    /**
     * Picks the reference date in the order data_ingresso, dt_ammissione, ric_datric, data,
     * skipping empty values; returns null when none is set, which getCasoUVMRif turns into an
     * Exception.
     */
    private String getDtRif(Hashtable h) throws Exception {
        String nmMetodo = "getDtRif";
        String datarif = null;
        LOG.debug(new StringBuffer(nmMetodo)
                .append(" - data_ingresso=[").append(h.get("data_ingresso")).append("]")
                .append(" - dt_ammissione=[").append(h.get("dt_ammissione")).append("]")
                .append(" - data=[").append(h.get("data")).append("]")
                .append(" - ric_datric=[").append(h.get("ric_datric")).append("]")
                .toString());
        if (h.containsKey("data_ingresso") && !h.get("data_ingresso").equals("")) {
            datarif = h.get("data_ingresso").toString();
        } // fine if block

        else if (h.containsKey("dt_ammissione") && !h.get("dt_ammissione").equals("")) {
            datarif = h.get("dt_ammissione").toString();
        } // fine else-if block

        else if (h.containsKey("ric_datric") && !h.get("ric_datric").equals("")) {
            datarif = h.get("ric_datric").toString();
        } else if (h.containsKey("data") && !h.get("data").equals("")) {
            datarif = h.get("data").toString();
        } // fine else-if block
        LOG.debug(new StringBuffer(nmMetodo).append(" - datarif=[").append(datarif).append("]").toString());
        return datarif;
    } // getDtRif

} // end GestCasiAmmiDimi
