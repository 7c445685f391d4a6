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
 * Messaggio con il solo pulsante Ok, finestra di dialogo modale simile a MessageBox di Windows;
 * stessa forma di YesNoDialog.
 */
public class MsgBoxDialog extends JDialog
{

    public MsgBoxDialog(Frame fr, String sTitle, String sMsg)
    {
        super(fr);

        getContentPane().setLayout(null);
        setSize(404,93);
        setVisible(false);
        bOk.setText("Ok");
        getContentPane().add(bOk);
        bOk.setBounds(152,66,99,21);
        lMsg.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lMsg.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        getContentPane().add(lMsg);
        lMsg.setBounds(6,3,393,57);

        bOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                dispose();
            }
        });
        // Modal, so show() blocks until Ok or the window close.
        setModal(true);
        setResizable(false);
        setTitle(sTitle);
        lMsg.setText(sMsg);

        //* Centro la mia finestra
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getSize();
        int x = (screenSize.width - Math.min(frameSize.width, screenSize.width)) / 2;
        int y = (screenSize.height - Math.min(frameSize.height, screenSize.height)) / 2;
        setLocation(x, y);
    }

    /**
     * Adds the window insets to the size once the peer exists, as YesNoDialog does.
     */
    public void addNotify() {
        Dimension size = getSize();
        super.addNotify();
        if (frameSizeAdjusted)
            return;
        frameSizeAdjusted = true;
        Insets insets = getInsets();
        setSize(insets.left + insets.right + size.width,
            insets.top + insets.bottom + size.height);
    }

    boolean frameSizeAdjusted = false;

    JButton bOk = new JButton();
    JLabel lMsg = new JLabel();
}
