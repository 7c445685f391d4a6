package it.pisa.seldelor.util;

import it.pisa.seldelor.swing2.cariInfoDialog;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The text is actually collected by a JOptionPane inside showMsg, not by this dialog itself.
 */
public class JCariInputTextDialog extends JDialog {


String testo_messaggio;
String testo_titolo="";
JInternalFrame myframe=null;
JTextArea JTextArea=new JTextArea();

	public JCariInputTextDialog(JInternalFrame frame, String titolo, String messaggio, boolean modal) {
		
		// The owner is always a new JFrame. The frame argument is only stored.
		super(new JFrame(), "", modal);
	    try {
			this.testo_messaggio= messaggio;
			this.testo_titolo= titolo;
			myframe=frame;			
			jbInit();
			pack();
	    }
	    catch(Exception ex) {
			ex.printStackTrace();
		}
	} 

	
	public JCariInputTextDialog() {
		this(null, "", "", true);
	}
	
	void jbInit() throws Exception {
	}
	

		/**
		 * Keeps prompting until the user confirms non-empty text or cancels. Cancel or closing the
		 * window returns "". 0 is OK_OPTION.
		 */
		public String showMsg(String testo) {
			
    	    boolean dentro=true;
    	    String ret="";
			while(dentro)
			{
	 
     JTextArea.setText(testo);
     JScrollPane scrollPane = new JScrollPane(JTextArea);
     scrollPane.setPreferredSize(new Dimension(350, 150 ));	

			JOptionPane optionPane = new JOptionPane();	
    
    optionPane.setIcon(null);
    int risp = JOptionPane.showConfirmDialog(null,scrollPane, testo_titolo,JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE,null);
    
		if (risp==0)
       {
         ret=JTextArea.getText();
         
         // Text made only of whitespace passes this check.
         if (ret.toString().equals(""))
            {
            new cariInfoDialog (null,"Inserire il testo!","Attenzione!").show();
            }
         else
            {
            dentro=false;
            }  
       }
    else
      {
      ret="";				
      dentro=false;
      }
     }
    
   return  ret;   
    
	}
                    
}
