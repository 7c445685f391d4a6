package it.pisa.seldelor.swing2.border;

import java.io.Serializable;

import javax.swing.border.TitledBorder;

/**
 * Classe che definisce un bordo con titolo.
 * <p>Estende la classe <code>javax.swing.border.TitledBorder</code>.</p>
 * <p>Il costruttore predefinito imposta un titolo vuoto.
 */
public class cariTitledBorder extends TitledBorder implements Serializable {

    /**
     * Imposta un titolo vuoto.
     */
    public cariTitledBorder() {
       // An empty title means no text is drawn until a title is set.
       super("");
    }
}
