package it.pisa.seldelor.comune;

import java.util.Properties;
import java.util.Vector;

/**
  * <p>Title: Progetto SeldelorOne</p>
  * <p>Description: gestore di default, usato per i comuni senza una classe propria</p>
  * <p>Non ha una fonte di dati: ogni interrogazione restituisce un risultato vuoto,
  * con i soli metadati della paginazione come ultimo elemento.</p>
  *
  */

public class DefaultComune implements InterrogazioneComune {

    public DefaultComune() {
    }

    public void init(Properties p) {
    }

    public Vector getAnagrafiche(String nome, String cognome, String ssn, String codFisc, java.util.Date nascita, String tipoQuery, int da, int a) throws Exception {
        return risultatoVuoto();
    }

    public Object getFamigliaByCodiceFiscale(String codice) throws Exception {
        return risultatoVuoto();
    }

    public Object getFamigliaById(Object codice) throws Exception {
        return risultatoVuoto();
    }

    private Vector risultatoVuoto() {
        Vector ris = new Vector();
        Util.addPaginateMetadata(ris);
        return ris;
    }

}
