package it.pisa.seldelor.swing2.border;

import java.io.Serializable;

import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * Classe che definisce un bordo composto.
 * <p>Estende la classe <code>javax.swing.border.CompoundBorder</code>.</p>
 * <p>Il costruttore predefinito crea un bordo composto senza bordi;
 * i bordi interno ed esterno si impostano con i metodi della classe.</p>
 */
public class cariCompoundBorder extends CompoundBorder implements Serializable {
    /**
     * Modifica il bordo interno.
     * @param newInsideBorder il bordo interno del bordo composto. 
     */
    public void setInsideBorder(Border newInsideBorder) {
        // Either border may be null. CompoundBorder skips a null side when painting and computing
        // insets. The implicit constructor leaves both null.
        this.insideBorder = newInsideBorder;
    }

    /**
     * Recupera il bordo interno.
     * @return il bordo interno del bordo composto. 
     */
    public Border getInsideBorder() {
        return insideBorder;
    }

    /**
     * Modifica il bordo esterno.
     * @param newOutsideBorder il bordo esterno del bordo composto.
     */
    public void setOutsideBorder(Border newOutsideBorder) {
        // Nothing is revalidated here, so a border with different insets changes the layout only
        // after the component is revalidated.
        this.outsideBorder = newOutsideBorder;
    }

    /**
     * Recupera il bordo esterno.
     * @return il bordo esterno del bordo composto.
     */
    public Border getOutsideBorder() {
        return this.outsideBorder;
    }
}
