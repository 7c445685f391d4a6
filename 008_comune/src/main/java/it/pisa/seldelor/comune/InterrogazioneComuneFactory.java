/*
 * Builds a static table that maps each comune ID to a handler instance implementing
 * InterrogazioneComune. The constructor loads a properties file when given a String path. It
 * treats every key not starting with "noclass" as an ID whose value is a class name, and
 * instantiates that class reflectively. Each handler gets the whole property set through init
 * before it is stored. The static lookups read the table, which the constructor replaces, so a
 * factory must be constructed before they are used.
 */
package it.pisa.seldelor.comune;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * <p>Title: SeldelorOne</p>
 * <p>Description: Factory che testa se le risorse classificate nella property sono caricabili o meno.</p>
 *
 */

public class InterrogazioneComuneFactory {

    /**
    * <p> Contiene la tabella di instradamento generale tra l'ID di un comune e la classe
    * che implementa l'interfaccia InterrogazioneComune.
    * </p>
     */


    static Hashtable realClasses;
    /**
     * ID under which the fallback handler is registered.
     */
    public static final String defaultClass = "default";

    /**
     * A null init or any non-String init registers only the default handler.
     */
    public InterrogazioneComuneFactory(Object init) {
        realClasses = new Hashtable();
        java.util.Properties p = new Properties();
        boolean defaultValue = false;
        if (init == null) {
            defaultValue = true;
        }
        else if (init.getClass().getName().equals("java.lang.String")) {
            try {
                java.io.File conf = new java.io.File(init.toString());
                // A missing or unreadable file leaves p empty and defaultValue false, so no
                // handler is registered.
                if ((conf.exists()) && (conf.canRead())) {
                    InputStream in = new java.io.FileInputStream(conf);
                    p.load(in);
                    in.close();
                }
                else {
                    System.out.println(
                    "il file '" + init + "' non esiste o non lo posso leggere...");
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                // A load failure falls back to the default handler.
                defaultValue = true;
            }
        }
        else {
            defaultValue = true;
        }
        if (defaultValue == true) {
            // The default handler is registered under the ID defaultClass ("default").
            p.put(defaultClass, "it.pisa.seldelor.comune.DefaultComune");
        }

        try {
            System.out.println(
            "InterrogazioneComuneFactory: provo ad istanziare i diversi gestori...");
            Enumeration chiavi = p.keys();
            while (chiavi.hasMoreElements()) {
                String codice = chiavi.nextElement().toString();
                // "noclass" keys are handler settings, such as the dummy and path options, not
                // comune IDs.
                if ( (!codice.startsWith("noclass"))) {
                    try {
                        // The class needs a public no-argument constructor; every handler receives
                        // the same Properties object.
                        InterrogazioneComune realClass = (InterrogazioneComune) (Class.forName(p.getProperty(codice)).newInstance());
                        realClass.init(p);
                        realClasses.put(codice, realClass);
                    }
                    catch (Exception exc) {
                        // A failing ID is only logged; the loop goes on with the remaining keys.
                        System.err.println(
                        "Errore istanziando la classe che gestisce il comune con ID='" +
                        codice + "'; la classe era '" +
                        p.getProperty(codice) + "' (" + exc + ")");
                    }
                }

            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static synchronized Hashtable getRealClasses() {
        return realClasses;
    }

    public static synchronized InterrogazioneComune getRealClass(String
    idComune) {

        // Returns null for an ID with no registered handler.
        return (InterrogazioneComune) realClasses.get(idComune);
    }

    public static synchronized boolean existGestore(String idComune) {
        if (realClasses.get(idComune) != null) {
            return true;
        }
        else {
            return false;
        }

    }

}
