package it.pisa.seldelor.comune;

import java.util.Vector;

  /**
   * <p>Title: Progetto SeldelorOne</p>
   * <p>Description: common interface</p>
   * <p>Parla con un file di proprietà, su cui stabilisce
   * che comune è mappato su quale classe.</p>
   * <p>Le classi che implementano il metodo devono implementare
   * anche il costruttore senza parametri</p>
   * <p>Metodi di accesso all'anagrafica, coerentemente colla struttura della tabella standard</p>
   *
   */



public interface InterrogazioneComune {

    /**
     * Values for tipoQuery; implementations compare the argument against these constants.
     */
    final static String QUERY_ESATTA     = "u";
    final static String QUERY_INIZIA_PER = "i";
    final static String QUERY_CONTIENE   = "c";
    /**
     * Keys of the Hashtable that describes each person in a result.
     */
    final static String FLD_ST_ANAG_CITTADINANZA  = "nazione";
    final static String FLD_ST_ANAG_CODICE_FISCALE= "afisc";
    final static String FLD_ST_ANAG_COGNOME       = "cognome";
    final static String FLD_ST_ANAG_NOME          = "nome";
    final static String FLD_IN_ANAG_COMUNE_NASCITA= "comunenas";
    final static String FLD_ST_ANAG_DT_NASCITA    = "datans";
    final static String FLD_ST_ANAG_INDIR_RESIDENZA = "indirizzo_res";
    final static String FLD_IN_ANAG_MATRICOLA   = "cod_usl";
    final static String FLD_ST_ANAG_SESSO           = "sesso";
    final static String FLD_ST_ANAG_COMUNE_RESIDENZA = "comune_res";
    final static String FLD_ST_ANAG_LIVELLO_STUDIO = "livello_studio";
    final static String FLD_ST_ANAG_PESO_PARENT    = "peso_parent";
    final static String FLD_ST_ANAG_PROFESSIONE    = "professione";
    final static String FLD_ST_ANAG_RAPP_PARENT    = "rapp_parent";
    final static String FLD_ST_ANAG_COD_FAMIGLIA   = "cod_famiglia";
    final static String FLD_ST_ANAG_STATO_CIVILE   = "stato_civile";
    final static String FLD_ST_ANAG_STATUS         = "status";
    final static String FLD_ST_ANAG_DT_DECESSO     = "data_decesso";
    final static String FLD_ST_ANAG_DT_MIGRAZIONE  = "data_migrazione";
    final static String FLD_IN_ANAG_QUARTIERE      = "quartiere";

   /**
    * <p> Il metodo restituisce una struttura dati con le anagrafiche trovate.</p>
    * @param tipoQuery: QUERY_ESATTA oppure QUERY_INIZIA_PER
    * @param da la prima riga richiesta
    * @param a l'ultima riga richiesta
    * @return un vettore di Hashtable, un elemento per ogni riga, seguito
    * come ultimo elemento da una Hashtable con i metadati della paginazione.
    */

    public Vector getAnagrafiche(String nome, String cognome, String ssn, String codFisc, java.util.Date nascita, String tipoQuery, int da, int a) throws Exception;

   /**
    * <p>Ricerca della famiglia per codice fiscale.</p>
    *
    * @param codice il codice fiscale
    * @return i record della famiglia, seguiti dai metadati della paginazione.
    * @throws Exception
    */

    public Object getFamigliaByCodiceFiscale(String codice)  throws Exception;

    /**
     * The shown implementations return a Vector of person records followed by the pagination
     * metadata Hashtable. This holds for SerializedFirenze only if the stored file holds one.
     */
    public Object getFamigliaById(Object codice)  throws Exception;


    /**
     * The factory calls this right after the no-argument constructor and passes the whole property
     * set, including the noclass- settings meant for implementations. The implementations shown
     * also accept null.
     */
    public void init(java.util.Properties p);

}
