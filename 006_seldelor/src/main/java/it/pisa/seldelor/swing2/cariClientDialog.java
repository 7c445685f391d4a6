/*
 * Shows a non-modal dialog holding one read-only, centered pink text field with a fixed processing
 * notice, at a fixed size and screen position.
 */
package it.pisa.seldelor.swing2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class cariClientDialog extends JDialog {

JTextField jTextField1 = new JTextField();

public cariClientDialog(Frame frame, String title) {

super(frame, title, false);

try {

jbInit();
pack();

// This fixed size replaces the one pack just computed.
this.setSize(500,250);
setLocation(300,250);

  }
  catch(Exception ex) {
    ex.printStackTrace();
  }


}

void jbInit() throws Exception {

jTextField1.setBackground(Color.pink);
jTextField1.setFont(new Font("SansSerif", 1, 16));
jTextField1.setBorder(null);
jTextField1.setEditable(false);
jTextField1.setText("ELABORAZIONE IN CORSO");
jTextField1.setHorizontalAlignment(SwingConstants.CENTER);
getContentPane().add(jTextField1, BorderLayout.CENTER);


}

}
