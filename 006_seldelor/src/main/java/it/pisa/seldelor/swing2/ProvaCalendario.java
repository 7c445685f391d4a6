/*
 * Test frame that places a text area, a date text field and two bordered buttons at fixed XY
 * positions inside a bordered panel, then shows the frame. The constructor builds everything
 * through jbInit. setNextFocusableComponent links the components in a loop, going from the text
 * area to the date field, then to button 1, button 2 and back to the text area.
 */
package it.pisa.seldelor.swing2;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class ProvaCalendario extends JFrame {
  XYLayout xYLayout1 = new XYLayout();
  JPanel jPanel1 = new JPanel();
  XYLayout xYLayout2 = new XYLayout();
  JTextArea jTextArea1 = new JTextArea();
  JCariDateTextField jCariDateTextField1 = new JCariDateTextField();
  JButtonBordered jButtonBordered1 = new JButtonBordered();
  JButtonBordered jButtonBordered2 = new JButtonBordered();

  public ProvaCalendario() {
    // Any exception thrown while building the components is printed rather than passed on, so the
    // frame can still appear partly built.
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    getContentPane().setLayout(xYLayout1);
    getContentPane().setBackground(Color.lightGray);

    jPanel1.setBorder(BorderFactory.createLineBorder(Color.black));
    jPanel1.setLayout(xYLayout2);
    jTextArea1.setBorder(BorderFactory.createLineBorder(Color.black));
    // These four links form a closed focus cycle among the panel's components.
    jTextArea1.setNextFocusableComponent(jCariDateTextField1);
    jTextArea1.setText("jTextArea1");
    jButtonBordered2.setNextFocusableComponent(jTextArea1);
    jButtonBordered2.setText("jButtonBordered2");
    jCariDateTextField1.setNextFocusableComponent(jButtonBordered1);
    jButtonBordered1.setNextFocusableComponent(jButtonBordered2);
    // The outer panel sits at x=11, y=14 and is 482 by 375; the child constraints are relative to
    // that panel.
    getContentPane().add(jPanel1,      new XYConstraints(11, 14, 482, 375));
    jPanel1.add(jTextArea1,              new XYConstraints(37, 101, 284, 143));
    jPanel1.add(jCariDateTextField1, new XYConstraints(51, 46, -1, -1));
    jPanel1.add(jButtonBordered1, new XYConstraints(151, 19, 67, 50));
    jPanel1.add(jButtonBordered2,          new XYConstraints(253, 30, -1, -1));
  }

  public static void main(String args[]) {
    ProvaCalendario p=new ProvaCalendario();
    // pack sizes the frame from the XY layout before it is shown.
    p.pack();
    p.setVisible(true);
  }
}
