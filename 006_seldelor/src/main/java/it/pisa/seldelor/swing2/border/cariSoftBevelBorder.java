package it.pisa.seldelor.swing2.border;

import java.awt.Color;
import java.io.Serializable;

import javax.swing.border.SoftBevelBorder;

/**
 * Classe che definisce un bordo a tre dimensioni.
 * <p>Estende la classe <code>javax.swing.border.SoftBevelBorder</code>.</p>
 * <p>Il costruttore imposta un bordo rilevato.
 * <p>Il metodo <code>setBevelType</code> puo&#39; essere utilizzato per definire
 * un bordo abbassato.
 */
public class cariSoftBevelBorder extends SoftBevelBorder implements Serializable {
    /**
     * Crea un bordo tipo raised bevel.
     */
    public cariSoftBevelBorder() {
       // Starts as RAISED with no explicit colors. setBevelType can later switch it to LOWERED.
       super(RAISED);
    }

    /**
     * Modifica il tipo di bordo, cioe&#39; imposta il bordo come raised o lowered bevel.
     * @param newBevelType tipo di bordo utilizzato. 
     */
    public void setBevelType(int newBevelType) {
        // Only RAISED or LOWERED are accepted. Any other value throws IllegalArgumentException and
        // leaves the current type unchanged.
        if(newBevelType != RAISED && newBevelType != LOWERED)
            throw new IllegalArgumentException("bevelType");
        bevelType = newBevelType;
    }

    /**
     * Recupera il colore utilizzato per l'aspetto evidenziato del bordo.
     * @return colore utilizzato per l'aspetto evidenziato del bordo. 
     */
    public Color getHighlightOuterColor() {
        // Null until set, since the constructor passes no colors. The painted color is then
        // derived from the component background.
        return highlightOuter;
    }

    /**
     * Modifica il colore utilizzato per l'aspetto evidenziato del bordo.
     * @param newHighlightOuterColor colore utilizzato per l'aspetto evidenziato del bordo. 
     */
    public void setHighlightOuterColor(Color newHighlightOuterColor) {
        // Null is allowed and restores the background-derived color. The new color appears on the
        // next repaint.
        this.highlightOuter = newHighlightOuterColor;
    }

    /**
     * Recupera il colore utilizzato per l'aspetto evidenziato del bordo.
     * @return colore utilizzato per l'aspetto evidenziato del bordo. 
     */
    public Color getHighlightInnerColor() {
        return highlightInner;
    }

    /**
     * Modifica il colore utilizzato per l'aspetto evidenziato del bordo.
     * @param newHighlightInnerColor colore utilizzato per l'aspetto evidenziato del bordo. 
     */
    public void setHighlightInnerColor(Color newHighlightInnerColor) {
        this.highlightInner = newHighlightInnerColor;
    }

    /**
     * Recupera il colore utilizzato per l'ombreggiatura del bordo.
     * @return colore utilizzato per l'ombreggiatura del bordo. 
     */
    public Color getShadowInnerColor() {
        // Null until set. The shadow is then derived from the component background.
        return shadowInner;
    }

    /**
     * Modifica il colore utilizzato per l'ombreggiatura del bordo.
     * @param newShadowInnerColor colore utilizzato per l'ombreggiatura del bordo. 
     */
    public void setShadowInnerColor(Color newShadowInnerColor) {
        // Null is allowed. The new color appears on the next repaint.
        this.shadowInner = newShadowInnerColor;
    }

    /**
     * Recupera il colore utilizzato per l'ombreggiatura del bordo.
     * @return colore utilizzato per l'ombreggiatura del bordo. 
     */
    public Color getShadowOuterColor() {
        return shadowOuter;
    }

    /**
     * Modifica il colore utilizzato per l'ombreggiatura del bordo.
     * @param newShadowOuterColor colore utilizzato per l'ombreggiatura del bordo. 
     */
    public void setShadowOuterColor(Color newShadowOuterColor) {
        this.shadowOuter = newShadowOuterColor;
    }
}
