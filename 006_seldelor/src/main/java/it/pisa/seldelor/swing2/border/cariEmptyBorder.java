package it.pisa.seldelor.swing2.border;

import java.awt.Insets;
import java.io.Serializable;

import javax.swing.border.EmptyBorder;

/**
 * Classe che definisce un bordo trasparente.
 * <p>Estende la classe <code>javax.swing.border.EmptyBorder</code>.</p>
 */
public class cariEmptyBorder extends EmptyBorder implements Serializable {

    /**
     * Un cariEmptyBorder inizializzato con margini nulli
     * (dimensione predefinita).
     */
    public cariEmptyBorder() {
       super(0, 0, 0, 0);
    }

    /**
     * Reupera le insets del bordo trasparente.
	 * @return le insets del bordo trasparente.
	 */
    public Insets getInsets() {
        // A new Insets object is returned on every call, so callers can modify it without touching
        // the border.
        return new Insets(top, left, bottom, right);
    }

    /**
     * Modifica le insets del bordo trasparente.
     * @param newInsets oggetto <code>Insets</code> che rappresenta le nuove insets.
     */
    public void setInsets(Insets newInsets) {
        // newInsets must not be null. The values are copied one by one, so later changes to
        // newInsets do not affect the border.
        this.top = newInsets.top;
        this.left = newInsets.left;
        this.bottom = newInsets.bottom;
        this.right = newInsets.right;
    }
}
