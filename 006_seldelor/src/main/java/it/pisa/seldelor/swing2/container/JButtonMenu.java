package it.pisa.seldelor.swing2.container;

import it.pisa.seldelor.swing2.cariImageIcon;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Crea un nuovo Oggetto cariButtonMenu.
 */
public class JButtonMenu extends JButton {
	
	private String mtdDaInvocare      = null;
	private Object[] parMtdDaInvocare = null;
	private cariImageIcon imgAbil     = null; 
	private cariImageIcon imgDisabil  = null;
    private Color coloreDisabil       = null;

	/**
	 * Costruttore di default di un buttonMenu.
	 */
	public JButtonMenu() {
		super();
		// The text is centered on top of the icon rather than beside it.
		this.setHorizontalTextPosition(SwingConstants.CENTER);
   		this.setVerticalTextPosition(SwingConstants.CENTER);
  	}
   	
	/**
	 * Imposta il testo del pulsante.
	 * Il testo è la descrizione della funzione che il pulsante svolge.
	 * @param testo testo del buttonMenu.
	 * @see #getTestoPulsante
	 */
	public void setTestoPulsante(final String testo) {
		this.setText(testo);
	}
	

	/**
	 * Restituisce il testo del pulsante.
	 * @return testo del pulsante.
	 * @see #setTestoPulsante
	 */
   	public String getTestoPulsante(){
   		return(this.getText());
   }
   
	
	/**
	 * imposta il nome del metodo da invocare.
	 * Il nome va inserito senza parentesi tonde.
	 * @param mtd metodo della classe riferita
	 * @see #getMtdDaInvocare
	 */
	public void setMtdDaInvocare(final String mtd) {
		// Equivalent to associating a method with no parameters.
		this.setMtdDaInvocare(mtd,null);
	}

	/**
	 * @param mtd metodo della classe riferita
     * @param parMtd parametri del metodo
	 * @see #getParMtdDaInvocare
	 */
       	public void setMtdDaInvocare(final String mtd, final Object[] parMtd) {
    	mtdDaInvocare = mtd; // memorizza il nome del metodo
    	parMtdDaInvocare = parMtd; // memorizza parametri del metodo
    	// The button is enabled only for a non-blank name. The icon is switched at the same time
    	// through setAbilPulsante.
    	this.setAbilPulsante(mtd != null && mtd.trim().length() != 0);
    }
   
	
	/**
	 * Restituisce il nome del metodo da invocare.
	 * @return mtdDaInvocare metodo della classe riferita
	 * @see #setMtdDaInvocare
	 */
	public String getMtdDaInvocare(){
		return(mtdDaInvocare);
	}

    	/**
    	 * Returns the same array that was passed in, not a copy.
    	 */
    	public Object[] getParMtdDaInvocare(){
    		return(parMtdDaInvocare);
    	}
        
	

	/**
	 * Imposta l'icona del pulsante abilitato.
	 * L'icona del bottone dipende dal bottone stesso, ma può anche dipendere dallo stato della funzione che lo coinvolge.
	 * @param img icona da visualizzare con il bottone abilitato.
	 */
    public void setImgPulsanteAbil(final cariImageIcon img) {
		// The current icon is not updated here. The image is used at the next setAbilPulsante or
		// setMtdDaInvocare call.
		imgAbil = img;
	}

	/**
	 * Imposta l'icona del pulsante disabilitato.
	 * L'icona del bottone dipende dal bottone stesso, ma può anche dipendere dallo stato della funzione che lo coinvolge.
	 * @param img icona da visualizzare con il bottone disabilitato.
	 */
  	public void setImgPulsanteDisabil(final cariImageIcon img) {
		// Used only at the next disable. Until then the current icon stays.
		imgDisabil = img;
	}

	/**
	 * Imposta il colore del pulsante disabilitato del buttonMenu.
	 * E&#39; un attributo della classe cariButtonMenu.
	 * @param colSfondo colore da impostare.
	 */
    public void setColorePulsanteDisabil(final Color colSfondo) {
        // Used only when disabling a button that has no disabled image.
        coloreDisabil = colSfondo;        
    }

    
	/**
	 * Consente di gestire l'attributo enable del pulsante.
	 * A seconda del valore del parametro, modifica l'attributo enable del pulsante. 
	 * @param tof valore con cui s'intende attivare o disattivare il pulsante.
	 */
  	public void setAbilPulsante(final boolean tof) {
  		// When enabling, the background color applied on disable is not restored, and with no
  		// enabled image the current icon is kept.
  		this.setEnabled(tof);
  		if(tof) { // abilitato
  			if (imgAbil != null) {
  				this.setIcon(imgAbil);
  			} // else lascia l'eventuale icona corrente
  		} else { // disabilitato
  			// A disabled image takes priority. Without one, the optional color is applied and the
  			// icon is removed, leaving only the text.
  			if (imgDisabil != null) {
  				this.setIcon(imgDisabil);
  			} else {
  				if(coloreDisabil != null)
  					this.setBackground(coloreDisabil);
				// elimina l'icona
  				this.setIcon(null);
  			}
  		}
  	}


	/**
	 * Imposta il font del testo del Pulsante.
	 * @param font font da impostare al pulsante.
	 */
    public void setFontPulsante(final Font font) {
    	this.setFont(font);
    }
    
}
