package it.pisa.seldelor.swing2.border;

import java.awt.Color;
import java.io.Serializable;

import javax.swing.border.LineBorder;

/**
 * Classe che definisce un bordo a linea singola.
 * <p>Estende la classe <code>javax.swing.border.LineBorder</code>.</p>
 * <p>Il costruttore predefinito imposta il colore a nero.</p>
 */
public class cariLineBorder extends LineBorder implements Serializable {
    /**
     * Crea un bordo di colore nero e con spessore unitario.
     */
    public cariLineBorder() {
        // LineBorder(Color) gives a thickness of 1 and square corners.
        super(Color.black);
    }
    
    /**
     * Modifica lo spessore del bordo.
     * @param newThickness lo spessore del bordo in pixel.
     */
    public void setThickness(int newThickness) {
        // The value is not range-checked. It is also used as the border insets, so the component
        // needs revalidating for the new size to affect layout.
        this.thickness = newThickness;
    }

    /**
     * Recuera il colore utilizzato per il bordo.
     * @return il colore utilizzato per il bordo.
     */
    public Color getLineColor() {
        return this.lineColor;
    }

    /**
     * Modifica il colore del bordo.
     * @param newLineColor il colore del bordo.
     */
    public void setLineColor(Color newLineColor) {
        this.lineColor = newLineColor;
    }
    
    /**
     * Restituisce true se il bordo e&#39; arrotondato.
     * @return true se il bordo e&#39; arrotondato.
     */
    public boolean getRoundedCorners() {
        return this.roundedCorners;
    }

	/**
	 * definisce i bordi come bordi arrotondati.
	 * @param newRoundedCorners true per un bordo arrotondato.
	 */
    public void setRoundedCorners(boolean newRoundedCorners) {
        // Only the look of the corners changes. The insets still equal the thickness.
        this.roundedCorners = newRoundedCorners;
    }
}
