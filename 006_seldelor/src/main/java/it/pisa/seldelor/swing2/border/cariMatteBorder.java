package it.pisa.seldelor.swing2.border;

import java.awt.Color;
import java.awt.Insets;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.border.MatteBorder;

/**
 * Classe che definisce un bordo opaco.
 * <p>Estende la classe <code>javax.swing.border.MatteBorder</code>.</p>
 */
public class cariMatteBorder extends MatteBorder implements Serializable {

    /**
     * Un cariMatteBorder di colore nero con margini nulli
     * (dimensione predefinita)
     */
    public cariMatteBorder() {
        // All four sides are zero, so nothing is painted until setInsets gives the border a size.
        super(0, 0, 0, 0, Color.black);
    }

    /**
     * Reupera le insets di un bordo opaco.
	 * @return le insets di un bordo opaco.
     */
    public Insets getInsets() {
        // A new Insets object is returned on every call, so callers can modify it freely.
        return new Insets(top, left, bottom, right);
    }

	/**
	 * Modifica le insets di un bordo opaco.
	 * @param newInsets nuova insets.
	 */
    public void setInsets(Insets newInsets) {
        // newInsets must not be null. The values are copied, so later changes to newInsets do not
        // reach the border.
        this.top = newInsets.top;
        this.left = newInsets.left;
        this.bottom = newInsets.bottom;
        this.right = newInsets.right;
    }

    /**
     * Recupera il colore utilizzato.
     * @return il colore utilizzato.
     */
    public Color getColor() {
        return color;
    }

	/**
	 * Modifica il colore utilizzato.
	 * @param newColor il nuovo colore.
	 */
    public void setColor(Color newColor) {
        this.color = newColor;
    }

    /**
	 * Recupera l'icona utilizzata per il riempimento del bordo
	 * @return l'icona utilizzata per il riempimento del bordo
	 */
    public Icon getTileIcon() {
        return tileIcon;
    }

    /**
     * Modifica l'icona utilizzata per il riempimento del bordo
     * @param newTileIcon icona utilizzata per il riempimento del bordo
     */
    public void setTileIcon(Icon newTileIcon) {
        // While a tile icon is set, MatteBorder paints with the icon instead of the color.
        this.tileIcon = newTileIcon;
    }
}
