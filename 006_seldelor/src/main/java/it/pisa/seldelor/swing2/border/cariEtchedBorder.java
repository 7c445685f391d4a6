package it.pisa.seldelor.swing2.border;

import java.awt.Color;
import java.io.Serializable;

import javax.swing.border.EtchedBorder;

/**
 * Classe che definisce un bordo inciso.
 * <p>Estende la classe <code>javax.swing.border.EtchedBorder</code>.</p>
 */
public class cariEtchedBorder extends EtchedBorder implements Serializable {
    /**
     * Modifica il tipo di bordo.
     * @param newEtchType {@link #RAISED} o {@link #LOWERED}.
     */
    public void setEtchType(int newEtchType) {
        // Only RAISED or LOWERED are accepted. Any other value throws IllegalArgumentException and
        // keeps the current type. The implicit constructor starts as LOWERED.
        if(newEtchType != RAISED && newEtchType != LOWERED)
            throw new IllegalArgumentException("etchType");
        etchType = newEtchType;
    }

    /**
     * Recupera il colore utilizzato.
     * @return il colore utilizzato.
     */
    public Color getHighlightColor() {
        // Null until set. EtchedBorder then derives the color from the component background when
        // painting.
        return highlight;
    }

	/**
	 * Modifica il colore utilizzato.
	 * @param newHighlightColor il nuovo colore.
	 */
    public void setHighlightColor(Color newHighlightColor) {
		highlight = newHighlightColor;
    }

	/**
	 * Recupera il colore utilizzato.
     * @return il colore utilizzato per l'ombreggiatura del bordo.
     */
    public Color getShadowColor() {
        return shadow;
    }

	/**
	 * Modifica il colore utilizzato.
	 * @param newShadowColor il nuovo colore.
	 */
    public void setShadowColor(Color newShadowColor) {
        // Null is allowed and restores the background-derived shadow.
        this.shadow = newShadowColor;
    }
}
