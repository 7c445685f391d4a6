/*
 * Radio button drawn with no border painted, no border object and left-aligned content, carrying
 * two free string values: MyValue, which callers set and read, and actionDB. Every constructor
 * funnels into the three-argument one, passing null for a missing text or icon and false for the
 * selected state.
 */
package it.pisa.seldelor.swing2;

import javax.swing.Icon;
import javax.swing.JRadioButton;

/**
 * Un componente radio button
 */

public class JCariRadioButton extends JRadioButton
{
	
	public JCariRadioButton()
    {
        this(null, null, false);
    }

   

    public JCariRadioButton(Icon icon)
    {
        this(null, icon, false);
    }

    public JCariRadioButton(Icon icon, boolean selected)
    {
        this(null, icon, selected);
        
    }

    public JCariRadioButton(String text)
{
    this(text, null, false);
}

    public JCariRadioButton(String text, boolean selected)
    {
        this(text, null, selected);
    }

    public JCariRadioButton(String text, Icon icon)
    {
        this(text, icon, false);
    }

    /**
     * Removes the border and its painting so the button sits flush with its text; alignment is set
     * last.
     */
    public JCariRadioButton(String text, Icon icon, boolean selected)
    {
        super(text, icon, selected);
        setBorderPainted(false);
        setBorder(null);
        setHorizontalAlignment(LEFT);
    }
    private String MyValue = "";
    
    /**
     * Imposta il valore del radiobutton
     * @param value valore da assegnare
     */
    
    public void setMyValue(String value) {
    	MyValue = value;
    }
    /**
     * Ritorna il valore associato al radiobutton
     * @return il valore
     */
    public String getMyValue() {
    	return MyValue;
    }
    
    /**
     * Returns the same UI key as a plain JRadioButton, so the look and feel supplies the standard
     * radio button delegate.
     */
    public String getUIClassID()
    {
        return "RadioButtonUI";
    }

    private String actionDB = "";

    public void setActionDB(String azionedb)
    {
        actionDB = azionedb;
    }

    public String getActionDB()
    {
        return actionDB;
    }
}
