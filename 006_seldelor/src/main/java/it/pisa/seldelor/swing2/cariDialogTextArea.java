/*
 * Dialog that shows read-only text in a scrolling JTextArea, with a single button that disposes
 * it. The text-and-size constructors delegate to the three-argument one, which builds the layout
 * in jbInit and packs it. They then set the text and size, so the given width and height replace
 * the packed size.
 */
package it.pisa.seldelor.swing2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

public class cariDialogTextArea extends JDialog {
    JPanel panel1 = new JPanel();
    JPanel jPanelBottoni = new JPanel();
    JButton jButton1 = new JButton();
    Border border1;
    JScrollPane jScrollPane1 = new JScrollPane();
    JTextArea jTextPane1 = new JTextArea();
    BorderLayout borderLayout1 = new BorderLayout();

    /**
     * The modal argument is applied by the superclass but then overridden by jbInit, which sets
     * the dialog modal in every case.
     */
    public cariDialogTextArea(Frame frame, String title,int larg,int alt,String txt,boolean modal) {
        this(frame, title, modal);
        setText(txt);
        setSize(larg,alt);
    }
    public cariDialogTextArea(Frame frame, String title,int larg,int alt,String txt) {
        this(frame, title, true);
        setText(txt);
        setSize(larg,alt);
    }
    public cariDialogTextArea(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try  {
            jbInit();
            pack();
        } catch (Exception ex)     {
            ex.printStackTrace();
        }
    }
    public cariDialogTextArea() {
        this(null, "", false);
    }
    /**
     * Places the text area in the centre and the button panel at the south. The text area starts
     * with placeholder text until setText replaces it.
     */
    void jbInit() throws Exception {
                border1 = BorderFactory.createEmptyBorder();
                setModal(true);
                        panel1.setLayout(borderLayout1);
                        jButton1.setText("Esci");
                        jButton1.addActionListener(new ActionListener() {
                     public void actionPerformed(ActionEvent e) {
                       jButton1_actionPerformed(e);
                     }
                   });
                        jPanelBottoni.setMinimumSize(new Dimension(60, 34));
                        jTextPane1.setEditable(false);
                        jTextPane1.setText("jTextArea1");
                        getContentPane().add(panel1);
                        panel1.add(jPanelBottoni, BorderLayout.SOUTH);
                        jPanelBottoni.add(jButton1, null);
                        panel1.add(jScrollPane1, BorderLayout.CENTER);
                        jScrollPane1.getViewport().add(jTextPane1, null);

    }
    public void setText(String txt) {
        jTextPane1.setText(txt);
    }
    /**
     * Closing disposes the dialog, so its native resources are released rather than just hidden.
     */
    void jButton1_actionPerformed(ActionEvent e) {
     dispose();
    }
}
