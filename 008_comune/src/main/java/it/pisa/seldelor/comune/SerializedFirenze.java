/*
 * Answers registry queries by deserializing a Vector from files named after the query, placed
 * where the "noclass-path-to-save" prefix points. Each query first tries a file name that includes
 * its argument, then falls back to a generic file for that method. getFrom reads the file only
 * when dentroCartella confirms it lies directly in the prefix's directory. It converts files whose
 * last element is an Integer into the Hashtable-metadata layout. A null result means the path was
 * unset, the file was outside the folder, or reading failed before the Vector was obtained.
 */
package it.pisa.seldelor.comune;

import java.util.Vector;

/**
  * <p>Title: Progetto SeldelorOne</p>
  * <p>Description: Template base per logiche di prelievo dati via persistenza</p>
  * <p> Carica da file serializzati ad ogni richiesta</p>
  *
  */

public class SerializedFirenze implements InterrogazioneComune {

    static private java.util.Properties  p;

    /**
     * Used by plain concatenation, so "/data/ser/" yields "/data/ser/getAnagraficheABC.serialize".
     * Without a trailing separator, the prefix becomes part of the file name.
     */
    static private String pathSaveToDisk = null;

    public void init(java.util.Properties prop)  {
        if (prop == null) {
            p = new java.util.Properties();
        }
        else {
            p = prop;
            pathSaveToDisk = p.getProperty("noclass-path-to-save");
        }
    }


    public Vector getAnagrafiche(String nome, String cognome, String ssn, String codFisc, java.util.Date nascita, String tipoQuery, int da, int a) throws Exception  {
        // A null codFisc becomes the text "null" inside the file name.
        Vector tmp = getFrom(pathSaveToDisk + "getAnagrafiche" + codFisc + ".serialize");
        if (tmp != null) {
            return tmp;
        }
        else {
            return getFrom(pathSaveToDisk + "getAnagrafiche" + ".serialize");
        }
    }

    public Object getFamigliaByCodiceFiscale(String codice)  throws Exception {
        Object tmp = getFrom(pathSaveToDisk + "getFamigliaByCodiceFiscale" + codice + ".serialize");
        if (tmp != null) {
            return tmp;
        }
        else {
            return getFrom(pathSaveToDisk + "getFamigliaByCodiceFiscale" + ".serialize");
        }
    }

    public Object getFamigliaById(Object codice)  throws Exception {
        // The specific file uses "getFamigliaById_" with an underscore; the fallback name has
        // none.
        Object tmp = getFrom(pathSaveToDisk + "getFamigliaById_" + codice + ".serialize");
        if (tmp != null) {
            return tmp;
        }
        else {
            return getFrom(pathSaveToDisk + "getFamigliaById" + ".serialize");
        }
    }

    private Vector getFrom(String filePath) {

        System.out.println("SerializedFirenze.getFrom(String filePath=" + "'" + filePath + "')");
        Vector ris = null;
        // With no prefix configured, every query returns null.
        if (  (pathSaveToDisk != null)  && ( !"".equals(pathSaveToDisk)  )) {
            java.io.FileInputStream in_file = null;
            try {
                if (!dentroCartella(filePath)) {
                    return null;
                }
                in_file = new java.io.FileInputStream(filePath);
                java.io.ObjectInputStream in_obj = new java.io.ObjectInputStream(in_file);

                // The file must hold a Vector, otherwise the cast throws and the error is printed.
                ris = (Vector) in_obj.readObject();

                /** la logica di parsing dei file passati con vecchia convenzione
                  * e' molto semplice: la vecchia convenzione era la stessa, tranne
                  * che per il fatto che l'ultimo record era messo con un boxing di
                  * Integer*/
                if (ris.lastElement().getClass().getName().indexOf("Integer")> -1) {
                    System.out.println("\t!!File con vecchia convenzione per queryPaginate!!!");
                    // The trailing Integer is dropped and replaced by the metadata Hashtable,
                    // whose dimension counts the records.
                    ris.removeElementAt(ris.size() - 1);
                    Util.addPaginateMetadata(ris);
                }


                in_obj.close();
                in_file.close();

            }
            catch (Exception e) {

                e.printStackTrace();

            }
            finally {
                // Closes the stream on every path, including after an error.
                if (in_file != null) {
                    try {
                        in_file.close();
                    }
                    catch (java.io.IOException e) {
                    }
                }
            }


        }
        return ris;
    }

    private boolean dentroCartella(String filePath) throws java.io.IOException {
        // Appending "x" makes the parent of the canonical path equal the directory the prefix
        // names. "/data/ser/" and "/data/ser/pre_" both give "/data/ser". Only files whose
        // canonical parent is that directory pass, so ".." segments and subfolders are rejected.
        java.io.File base = new java.io.File(pathSaveToDisk + "x").getCanonicalFile().getParentFile();
        java.io.File file = new java.io.File(filePath).getCanonicalFile();
        return base != null && base.equals(file.getParentFile());
    }

}
