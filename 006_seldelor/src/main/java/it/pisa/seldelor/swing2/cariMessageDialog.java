/*
 * Dialog that shows text in a read-only JTextPane inside a scroll pane, with one button that
 * disposes it. While it is being made visible, ErrorHelper counts it as an open error. With a null
 * frame it attaches to ErrorHelper's most recent frame.
 */
package it.pisa.seldelor.swing2;

import it.pisa.seldelor.swing2.util.ErrorHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.Border;

public class cariMessageDialog extends JDialog {
  JPanel panel1 = new JPanel();
  JScrollPane jScrollPane1 = new JScrollPane();
  JTextPane jTextPane1 = new JTextPane();
  JPanel jPanelBottoni = new JPanel();
  JButton jButton1 = new JButton();
  BorderLayout borderLayout1 = new BorderLayout();
  Border border1;

  public cariMessageDialog(Frame frame, String title,int larg,int alt,String txt,boolean modal) {
    this(frame, title, modal);
    setText(txt);
    setSize(larg,alt);
  }
  public cariMessageDialog(Frame frame, String title,int larg,int alt,String txt) {
    this(frame, title, true);
    setText(txt);
    setSize(larg,alt);
  }
  /**
   * pack sizes the dialog from the scroll pane's 500 by 500 preferred size. The text-and-size
   * constructors then override that with their own width and height.
   */
  public cariMessageDialog(Frame frame, String title, boolean modal) {
    super(frame != null ? frame : ErrorHelper.getMostRecentFrame(), title, modal);
    try  {
      jbInit();
      pack();
    }
    catch (Exception ex)     {
      ex.printStackTrace();
    }
  }
  public cariMessageDialog() {
    this(null, "", false);
  }
  /**
   * jbInit makes the dialog modal whatever modal value the constructor received.
   */
  void jbInit() throws Exception {
		border1 = BorderFactory.createEmptyBorder();
    setModal(true);
    panel1.setLayout(borderLayout1);
            jTextPane1.setBackground(new Color(236, 233, 216));
            jTextPane1.setDisabledTextColor(java.awt.Color.black);
            jTextPane1.setEditable(false);
            jTextPane1.setSelectedTextColor(java.awt.Color.black);
            jTextPane1.setText("jTextPane1");
            jButton1.setText("Esci");
            jButton1.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
           jButton1_actionPerformed(e);
         }
       });
            jPanelBottoni.setMinimumSize(new Dimension(60, 34));
            jScrollPane1.setBorder(border1);
            jScrollPane1.setMinimumSize(new Dimension(400, 400));
            jScrollPane1.setPreferredSize(new Dimension(500, 500));
            getContentPane().add(panel1);
            panel1.add(jScrollPane1, BorderLayout.CENTER);
            panel1.add(jPanelBottoni, BorderLayout.SOUTH);
            jScrollPane1.getViewport().add(jTextPane1, null);
            jPanelBottoni.add(jButton1, null);

  }
  public void setButtonText(String txt) {
    jButton1.setText(txt);
  }
  public void setText(String txt) {
     jTextPane1.setText(txt);
  }
  /**
   * Replaces the default background colour set in jbInit; each component must be 0 to 255, as
   * required by Color.
   */
  public void setColor(int r,int g,int b) {
     jTextPane1.setBackground(new Color(r,g,b));
  }
  void jButton1_actionPerformed(ActionEvent e) {
    dispose();
  }

  /**
   * Hiding skips ErrorHelper. For a modal dialog, showing blocks until it closes, so the error
   * registration stays in place for as long as the dialog is open and is removed even if showing
   * throws.
   */
  public void setVisible(boolean b) {
    if(!b) {
        super.setVisible(b);
        return;
    }

    ErrorHelper.addError();
    try {
        super.setVisible(b);
    } finally {
        ErrorHelper.removeError();
    }
  }
}
