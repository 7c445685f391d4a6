/*
 * Generates random citizen-registry records so the query interface can run without a real data
 * source. init stores the configuration in static fields. Any key prefixed "noclass-dummy-tmp-"
 * becomes an extra field copied into every generated record. getDimensioneRisultato decides how
 * many records a query returns. getAnagrafiche and getFamigliaById build that many records through
 * generaElemento and append pagination metadata with Util.addPaginateMetadata. Queries read p,
 * which only init sets, so init must run first; because the state is static, the latest init call
 * governs every instance.
 */
package it.pisa.seldelor.comune;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
  * <p>Title: Progetto SeldelorOne</p>
  * <p>Description: template base per logiche di prelievo dati via JDBC</p>
  * <p>Metodi di accesso all'anagrafica, coerentemente colla struttura della tabella standard</p>
  * <p>Rigenera casualmente delle entry</p>
  * <p>Elementi interessanti:</p>
  * <ul>
  *   <li>la proprieta' ELEM,  se presente, specifica la dimensione del risultato.</li>
  *   <li>((noclass-dummy-tmp-qualsiasicosa,qualsiasicosa)) quanto presente nel file di configurazione, "svuotata" del prefisso, viene aggiunta
  *       al risultato della query.</li>
  * </ul>
  *
  */

public class DummyComune implements InterrogazioneComune {

    static final private String prefix = "noclass-";
    static final private String ELEM = prefix + "dummy-elementi-restituiti";
    static final private String MAXE = prefix + "dummy-elementi-massimo";
    static final private String PAGX = prefix + "dummy-usa-paginazione";
    /**
     * Extra fields taken from "noclass-dummy-tmp-" keys. Entries are only ever added, so keys from
     * earlier init calls stay in place.
     */
    static private Hashtable valoriDefault = new Hashtable();
    static private Properties p;
    /**
     * One generator shared by all instances, used for sizes, numbers, strings and dates.
     */
    static private java.util.Random rnd = new java.util.Random();

    public DummyComune() {
    }

    public void init(Properties prop) {
        if (prop != null) {
            p = prop;
            Enumeration itera = p.keys();
            while (itera.hasMoreElements()) {
                String chiave = (String) itera.nextElement();
                if (chiave.startsWith(prefix + "dummy-tmp-")) {
                    // The prefix is stripped from the key, so "noclass-dummy-tmp-quartiere=5" adds
                    // field "quartiere" with value "5".
                    valoriDefault.put(chiave.substring((prefix + "dummy-tmp-").length()), p.getProperty(chiave));
                }

            }
        }
        else {
            p = new Properties();
        }
        // Without ELEM the size defaults to "random". That value is not a number, so
        // getDimensioneRisultato falls through to the MAXE or 100 branch.
        if (p.get(ELEM) == null) {
            p.put(ELEM, "random");
        }
    }

    /**
    * <p> restituisce, sulla base delle informazioni di configurazione
    * relative alla dimensione del result set, il numero di elementi che
    * si deve restituire </p>
     */

    private int getDimensioneRisultato() {
        int dim = 1;
        try {
            // A numeric ELEM fixes the size; for example "5" always yields 5 records.
            dim = Integer.parseInt( "" + p.get(ELEM));
        }
        catch (NumberFormatException ex) {
            try {
                // Reached when ELEM is not numeric, such as "random". A numeric MAXE like "10"
                // gives a size from 1 to 10.
                dim = 1 + (java.lang.Math.abs(rnd.nextInt()) % Integer.parseInt( "" + p.get(MAXE)));
            }
            catch (NumberFormatException e) {
                // With neither ELEM nor MAXE numeric, the size is between 1 and 100.
                dim = 1 + (java.lang.Math.abs(rnd.nextInt()) % 100);
            }
        }
        return dim;
    }

    /**
     * Truncates to at most dim characters; null and shorter strings are returned unchanged.
     */
    private String max(String valore, int dim) {
        if (valore != null) {
            if (valore.length() > dim) {
                return valore.substring(0, dim);
            }
        }
        return valore;
    }

    /**
    * <p> Il metodo restituisce una struttura dati accedendo alla propria risorsa logica.</p>
    *
    * @param tipoQuery: QUERY_ESATTA oppure QUERY_INIZIA_PER (costanti)
    * @param da la riga del risultato da usare come prima riga al restituire la tabella
    * @param a la riga del risultato da usare come ultima riga al restituire la tabella
     */

    public Vector getAnagrafiche(String nome, String cognome, String ssn, String codFisc, java.util.Date nascita, String tipoQuery, int da, int a) throws Exception {
        // Any query type other than null or QUERY_ESATTA counts as partial matching,
        // QUERY_CONTIENE included. In that case generated names get random digits appended.
        boolean perParti = !(tipoQuery == null || tipoQuery.equals(InterrogazioneComune.QUERY_ESATTA));
        Vector ris = new Vector();
        boolean pagina = false;
        int dim = getDimensioneRisultato();
        try {
            // Paging is on only when the property parses as true; if the property is missing,
            // Boolean gives false.
            pagina = (new Boolean(p.getProperty(PAGX))).booleanValue();
        }
        catch (Exception e) {
        }
        if (pagina) {
            // Only indices from da up to min(a, dim) are produced. With da=2, a=10 and dim=5,
            // indices 2, 3 and 4 yield 3 records; if da is at or past that bound, the list is
            // empty.
            for (int i = da; i < Math.min(a,dim); i++) {
                System.out.println("[chiesto " + da + ", " + a + "]" + "<indice " + i + "> (generato random!)");
                ris.add(generaElemento(nome, cognome, ssn, codFisc, nascita, null, perParti));
            }
        }
        else {
            // Without paging, da and a only appear in the log and exactly dim records are
            // returned.
            for (int i = 0; i < dim; i++) {
                System.out.println("[chiesto " + da + ", " + a + "]" + "<indice " + i + "> (generato random!)");
                ris.add(generaElemento(nome, cognome, ssn, codFisc, nascita, null, perParti));
            }
        }
        // The last element is a generated Hashtable, so the metadata records dimension = number of
        // records.
        Util.addPaginateMetadata(ris);
        System.out.println("Restituisce vettore con metadati!");
        return ris;
    }

    /**
     * A null codFam gets a random family code; getFamigliaById passes its own code so all members
     * share it.
     */
    private Hashtable generaElemento(String nome, String cognome, String ssn, String codFisc, java.util.Date nascita, Integer codFam, boolean perParti) {
        Hashtable ris = new Hashtable();
        ris.put(FLD_IN_ANAG_COMUNE_NASCITA, "050026");
        // With an exact query a non-empty name is echoed as given; with a partial query random
        // digits follow it, e.g. "ROSS" becomes "ROSS12345".
        ris.put(FLD_ST_ANAG_NOME, getStrRandom(nome, perParti));
        ris.put(FLD_ST_ANAG_COGNOME, getStrRandom(cognome, perParti));
        ris.put(FLD_IN_ANAG_MATRICOLA, new Integer(rnd.nextInt()));
        ris.put(FLD_ST_ANAG_CITTADINANZA, getStrRandom());
        ris.put(FLD_ST_ANAG_COD_FAMIGLIA, codFam != null ? codFam : new Integer(rnd.nextInt()));
        // Random strings are cut to 16 characters to fit the fiscal-code field.
        ris.put(FLD_ST_ANAG_CODICE_FISCALE, max(getStrRandom(),16));
        ris.put(FLD_ST_ANAG_DT_NASCITA, getDtRandom());
        ris.put(FLD_ST_ANAG_INDIR_RESIDENZA, getStrRandom());
        ris.put(FLD_ST_ANAG_LIVELLO_STUDIO, "2");
        ris.put(FLD_ST_ANAG_PESO_PARENT, "B");
        ris.put(FLD_ST_ANAG_PROFESSIONE, "110");
        ris.put(FLD_ST_ANAG_RAPP_PARENT, "MG");
        ris.put(FLD_ST_ANAG_SESSO, "M");
        ris.put(FLD_ST_ANAG_STATO_CIVILE, "C");
        // Picks one of three status values. The date field matching the chosen status is added
        // only in the first two branches.
        if ((rnd.nextInt() % 2) == 0) {
            ris.put(FLD_ST_ANAG_STATUS, "0");
            ris.put(FLD_ST_ANAG_DT_DECESSO, getDtRandom());
        }
        else if ( ((rnd.nextInt() % 3) == 0) ) {
            ris.put(FLD_ST_ANAG_STATUS, "3");
            ris.put(FLD_ST_ANAG_DT_MIGRAZIONE, getDtRandom());
        }
        else {
            ris.put(FLD_ST_ANAG_STATUS, "2");
        }

        // Configured extras are put last, so they overwrite any generated field with the same key.
        Enumeration valori = valoriDefault.keys();
        while (valori.hasMoreElements()) {
            String prossimo = "" + valori.nextElement();
            ris.put(prossimo, valoriDefault.get(prossimo));
        }
        System.out.println("dummyComune: generato " + ris);
        return ris;
    }

    private String getStrRandom() {
        return getStrRandom(null, true);
    }

    /**
     * A null or empty seed yields "r" followed by a random integer.
     */
    private String getStrRandom(String init, boolean perParti) {
        if ((init == null) || "".equals(init)) {
            return "r" + rnd.nextInt();
        }
        else {
            if (perParti) {
                return init + rnd.nextInt();
            }
            else {
                return init;
            }
        }
    }

    private java.util.Date getDtRandom() {
        // Subtracts at most Integer.MAX_VALUE milliseconds (about 24.8 days) from now, so dates
        // fall within roughly the last 25 days.
        return new java.util.Date(java.lang.Math.abs((new java.util.Date().getTime() - java.lang.Math.abs(rnd.nextInt()))));
    }


    /**
    * costruisce un record fisso, ma restituisce un vettore vuoto
     */
    private Vector dummyFamiglia(int codice) {
        Vector risV = new Vector();
        Hashtable ris = new Hashtable();
        ris.put(FLD_IN_ANAG_COMUNE_NASCITA, "050026");
        ris.put(FLD_ST_ANAG_NOME, "MARIA");
        ris.put(FLD_ST_ANAG_COGNOME, "ROSSI");
        ris.put(FLD_IN_ANAG_MATRICOLA, new Integer(288));
        ris.put(FLD_ST_ANAG_CITTADINANZA, "100");
        ris.put(FLD_ST_ANAG_COD_FAMIGLIA, new Integer(codice));
        ris.put(FLD_ST_ANAG_CODICE_FISCALE, "XXXYYY00A00A000X");
        ris.put(FLD_ST_ANAG_DT_NASCITA, getDtRandom());
        ris.put(FLD_ST_ANAG_INDIR_RESIDENZA, "Via Esempio 1    ");
        ris.put(FLD_ST_ANAG_LIVELLO_STUDIO, "2");
        ris.put(FLD_ST_ANAG_PESO_PARENT, "B");
        ris.put(FLD_ST_ANAG_PROFESSIONE, "110");
        ris.put(FLD_ST_ANAG_RAPP_PARENT, "MG");
        ris.put(FLD_ST_ANAG_SESSO, "M");
        ris.put(FLD_ST_ANAG_STATO_CIVILE, "C");
        ris.put(FLD_ST_ANAG_STATUS, "0");
        return risV;
    }

    public Object getFamigliaByCodiceFiscale(String codice) throws Exception {
        // The fiscal code is not used; a random family code is looked up instead.
        return getFamigliaById(new Integer(rnd.nextInt()));
    }

    public Object getFamigliaById(Object  codice ) throws Exception {

        Vector ris = new Vector();

        int dim = getDimensioneRisultato();
        for (int i = 0; i < dim; i++) {
            // The code is cast to Integer, so any other non-null type throws ClassCastException.
            // Null criteria make every name a random string.
            ris.add(generaElemento(null, null, null, null, null, (Integer) codice, false));
        }
        Util.addPaginateMetadata(ris);
        return ris;
    }

}
