/*
 * Warning message box. show registers an error with ErrorHelper, displays the box over F or, when
 * F is null, over ErrorHelper's most recent frame, and removes the registration in a finally
 * block. The second constructor argument becomes the message body and the third becomes the window
 * title.
 */
package it.pisa.seldelor.swing2;

import it.pisa.seldelor.swing2.util.ErrorHelper;

import java.awt.Component;

import javax.swing.JOptionPane;

public class cariInfoDialog {

    private final Component F;
    private final String Titolo;
    private final String Messaggio;

    public cariInfoDialog(Component f,String titolo, String messaggio){
        F = f;
        Titolo = titolo;
        Messaggio = messaggio;
    }

    public void show(){
        ErrorHelper.addError();
        try {
            JOptionPane.showMessageDialog(F != null ? F : ErrorHelper.getMostRecentFrame(), Titolo, Messaggio, JOptionPane.WARNING_MESSAGE);
        } finally {
            ErrorHelper.removeError();
        }
    }

}
