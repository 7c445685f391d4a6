package it.pisa.seldelor.swing2.container;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Questa classe consente di realizzare un cariButtonInfoRiga e quindi di
 * aggiungere funzionalità avanzate al componente di classe  JButton.
 * Un cariButtonInfoRiga può svolgere le seguenti funzioni:
 * <ul>
 * <li>visualizzare un testo: all'interno del pulsante è riportato il
 *     testo passato dall'esterno (argomento di ButtonInfoRiga)</li>
 * <li>invocare un metodo: lo scopo del pulsante è quello di permettere
 *     all'operatore di selezionarlo per poter invocare il metodo ad esso
 *     associato oppure un altro che fa riferimento a quel pulsante.</li>
 * </ul>
 * Un buttonInfoRiga, pertanto, ha lo scopo di mostrare all'utente un testo
 * associato ad un altro pulsante, ma c'è la possibilità, qualora l'utente
 * ci clicchi sopra, di invocare un certo metodo.
 */

public class JButtonInfoRiga extends JButton {
    
    //Definizione delle costanti: i colori
    private final Color COL_DEFAULT    = new Color(  0,   0, 128 ); // default  = blu
    /**
     * The text color for each function state is chosen by setColoreRiga(int).
     */
    private final Color COL_CONSULT    = new Color(220,   0,   0 ); // consult  = rosso
    private final Color COL_INSERT     = new Color( 86, 145,  47 ); // insert   = verde
    private final Color COL_VERIFI     = new Color(224, 142,  20 ); // verifica = arancione
    
    //è il metodo da invocare associato al pulsante.
    private String mtdDaInvocare       = null;
    /**
     * The array is stored as given, not copied, so the caller and the button share it.
     */
    private Object[] parMtdDaInvocare  = null;   
    
  /**
   * Costruttore di default di un buttonInforRiga. 
   * <p>Costruttore di default in cui si impostano dimensioni, font, colore,
   * allineamento e bordo predefiniti.
   */
    public JButtonInfoRiga() {
        super();
 	
        //Parametri di default 	
        this.setMinimumSize(new Dimension(10,20));
        // Minimum and preferred sizes are both 10x20. The 20-pixel height is fixed, and the width
        // depends on what the layout manager allows.
        this.setPreferredSize(new Dimension(10,20));
        this.setFont(new Font("Dialog",Font.BOLD,12));
        this.setForeground(COL_DEFAULT);
        this.setHorizontalAlignment(SwingConstants.LEFT);     
        
        // Set last, so it replaces the look-and-feel border installed by super().
        setBorder(BorderFactory.createRaisedBevelBorder());                
 	}

 	/**
     * Imposta il testo del buttonInfoRiga.
     * Il testo passato viene visualizzato in formato stringa all'interno del pulsante
 	 * @param testo testo passato
 	 * @see #getTestoRiga
 	 */  	
  	public void setTestoRiga(final String testo)  {
  		this.setText(testo);
  	}
  		
  	/**
 	 * Restituisce il testo del buttonInfoRiga.
 	 * @return testo del pulsante.
 	 * @see #setTestoRiga
 	 */  	
   	public String getTestoRiga()  {
  		return(this.getText());
  	}

   	/**
   	 * Memorizza il nome del metodo associato al buttonInfoRiga.
   	 * Memorizza il nome del metodo da invocare quando si seleziona il
     * corrispondente pulsante. Contestualmente imposta (o disabilita) 
     * la caratteristica enable del pulsante a seconda che il nome del metodo
     * sia(o non sia) nullo o stringa vuota.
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
    	 
         // The name and the parameters are always replaced together. A later call with only a name
         // clears any earlier parameters.
         mtdDaInvocare = mtd; // memorizza il nome del metodo corrispondente al pulsante        
    	 parMtdDaInvocare = parMtd; // memorizza parametri del metodo
      
   	     //Se il metodo non si riferisce a un metodo valido, il pulsante va disabilitato
         this.setPulsanteAbil(((mtd != null) && (!mtd.trim().equals(""))));
    }
       
    
    
    /**
     * Restituisce il nome del metodo associato al pulsante.
     * @return mtdDaInvocare metodo da invocare.     
     */ 
    public String getMtdDaInvocare(){
        return(mtdDaInvocare);	
    }   
        
 	/**
 	 * Restituisce i parametri del metodo associato al pulsante.
 	 * @return parametri del metodo da invocare.
 	 * @see #setMtdDaInvocare(String, Object[])
 	 */
 	public Object[] getParMtdDaInvocare(){
 		return(parMtdDaInvocare);
 	}
 	
 	
 	/**
 	 * Consente di gestire l'attributo enable del pulsante.
 	 * A seconda del valore del parametro, modifica l'attributo enable del pulsante. 
 	 * @param tof valore con cui s'intende attivare o disattivare il pulsante.
 	 */  	
 	public void setPulsanteAbil(final boolean tof) {
 		// Only enablement changes. The next setMtdDaInvocare call recomputes it from the method
 		// name and overrides this value.
 		this.setEnabled(tof);  		
 	}  	
    
    
    
    /**
    * Ripulisce la riga: testo vuoto, colore di default e nessun metodo associato.
    */
 	public void clearRiga() {
  		// Passing null as the method name also disables the button and drops its parameters.
  		this.setTestoRiga("");
 	 	this.setDefaultColoreRiga();
  		this.setMtdDaInvocare(null);
  	}
   	
    /**
     * Modifica il colore del testo del pulsante.
     * A seconda dello stato della funzione, il pulsante assume un colore diverso.
     * @param stato stato della funzione
     */
    public void setColoreRiga(final int stato) {
        // 1 gives insert (green), 3 consult (red) and 4 verify (orange). Any other value,
        // including 2, gives the default blue.
        switch(stato) {
        	case 1: // inserimento
            	this.setInsertColoreRiga();
                break;
            case 3: // consultazione
            	this.setConsultColoreRiga();
            	break;
            case 4: // verifica
				this.setVerifColoreRiga();
            	break;
            default:
            	this.setDefaultColoreRiga();
        }
    }
    
    /**
     * All the named color setters go through this method. The color is used as the text
     * foreground, not as the background.
     */
    public void setColoreRiga(final Color col) {
    	this.setForeground(col);
    }

    /**
     * Imposta colore base del testo.
     * I colori base possono essere quelli di inserimento, di consultazione, di verifica o di default.
     */
    public void setDefaultColoreRiga() {
    	this.setColoreRiga(COL_DEFAULT);
    }

    /**
     * Imposta colore in consultazione del testo.
     * I colori base possono essere quelli di inserimento, di consultazione, di verifica o di default.
     */
    public void setConsultColoreRiga() {
    	this.setColoreRiga(COL_CONSULT);
    }
    
    /**
     * Imposta colore in inserimento del testo.
     * I colori base possono essere quelli di inserimento, di consultazione, di verifica o di default.
     */
    public void setInsertColoreRiga() {
    	this.setColoreRiga(COL_INSERT);
    }
    
    /**
     * Imposta colore in verifica del testo.
     * I colori base possono essere quelli di inserimento, di consultazione, di verifica o di default.
     */
    public void setVerifColoreRiga() {
    	this.setColoreRiga(COL_VERIFI);
    }
    
    public void setFontRiga(final Font font) {
    	this.setFont(font);
    }

    /**
     * Impostazione dell&#39;allineamento del buttonInfoRiga.
     * Permette di allineare orizzontalmente il testo del buttonInfoRiga nel pulsante.
     * @param alignH costante di SwingConstants (LEFT, RIGHT, CENTER, LEADING, TRAILING).
     */
 	public void setAllineaRiga(final int alignH) {
 		// alignH must be a SwingConstants horizontal value. JButton throws
 		// IllegalArgumentException for anything else.
 		this.setHorizontalAlignment(alignH); 		
 	}
 	

}
