/*
 * A modal yes/no confirmation dialog with a centred message label, a "Si" and a "No" button. ask
 * shows it and blocks until a button handler stores the answer in result and disposes the dialog.
 * The constructor lays the parts out with fixed pixel bounds and centres the dialog on the screen.
 * addNotify then enlarges it once by the window insets.
 */
package it.pisa.seldelor.util;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Chiedere una Conferma, finestra di dialogo simile a MessageBox di Windows.
 * 
 */
public class YesNoDialog  extends JDialog
{

	/**
	 * Stays false until "Si" is pressed. Closing the dialog without a button makes ask return
	 * whatever value this already holds.
	 */
	private boolean result;

    public YesNoDialog(Frame parent)
    {
        super(parent);
        
        // The null layout means the setBounds calls below fix every position within a 404x93
        // content area.
        getContentPane().setLayout(null);
        setSize(404,93);
        setVisible(false);
        bSi.setText("Si");
        bSi.setActionCommand("Ok");
        getContentPane().add(bSi);
        bSi.setBounds(9,66,99,21);
        bNo.setText("No");
        bNo.setActionCommand("Ok");
        getContentPane().add(bNo);
        bNo.setBounds(300,66,99,21);
        lMsg.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lMsg.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lMsg.setText("jlabel");
        getContentPane().add(lMsg);
        lMsg.setBounds(6,3,393,57);

        SymAction lSymAction = new SymAction();
        bSi.addActionListener(lSymAction);
        bNo.addActionListener(lSymAction);
	// Modality is what makes show in ask block until dispose is called.
	setModal(true);
	setResizable(false);
                //***************************************
                //* Centro la mia finestra
                //***************************************
		Dimension screenSize = Toolkit.getDefaultToolkit().
		                                               getScreenSize();
		Dimension frameSize = getSize();
		if (frameSize.height > screenSize.height) {
		    frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
		    frameSize.width = screenSize.width;
		}
		// Centring uses the 404x93 size, clamped to the screen. For example, on a 1920x1080 screen
		// x = (1920-404)/2 = 758 and y = (1080-93)/2 = 493.
		int x = (screenSize.width - frameSize.width) / 2;
		int y = (screenSize.height - frameSize.height) / 2;
		setLocation(x, y);
    }

    public YesNoDialog(Frame fr, String sTitle, String sMsg)
    {
        this(fr);
        setTitle(sTitle);
        lMsg.setText(sMsg);
    }

        //*****************************
        // Impostato per controllare la
	// dimensione della finestra
        //*****************************
	public void addNotify() {
	    // Record the size of the window prior to calling parents addNotify.
	    Dimension size = getSize();

	    super.addNotify();

	    // The size is grown by the insets only on the first call, so showing the same dialog again
	    // doesn't make it bigger each time.
	    if (frameSizeAdjusted)
		return;
	    frameSizeAdjusted = true;

	    // Adjust size of frame according to the insets
	    Insets insets = getInsets();
	    setSize(insets.left + insets.right + size.width,
		    insets.top + insets.bottom + size.height);

	}

	// Used by addNotify check comment there.
	boolean frameSizeAdjusted = false;


    JButton bSi = new JButton();
    JButton bNo = new JButton();
    JLabel lMsg = new JLabel();

    /**
     *L'utente conferma (true) oppure nega (false).
     *@return true or false.
     */
    public boolean ask() {
        // Returns only after a handler disposes the dialog or it is otherwise closed.
        show();
        return result;
    }

    class SymAction implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            Object object = event.getSource();
            // Both buttons share the action command "Ok", so the event source tells them apart.
            if (object == bSi)
                bSi_actionPerformed(event);
            else if (object == bNo)
                bNo_actionPerformed(event);
        }
    }

    /**
     * L'utente ha confermato.
     */
    void bSi_actionPerformed(ActionEvent event)
    {
        result = true;

        dispose();
    }

    /**
     * L'utente ha negato la conferma.
     */
    void bNo_actionPerformed(ActionEvent event)
    {
        result = false;

        dispose();
    }
}
