/*
 * Shows an error dialog with Ok and Debug buttons; on Debug, a second, scrollable 640x480 dialog
 * holds the exception's stack trace.
 */
package it.pisa.seldelor.webhs.applet;

import java.awt.Component;
import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ErrorMsg {
  public static void showException(Component parent, String title, String msg, Throwable ex) {
    if (title == null)
      title = "Errore";
    // Without a message the exception's own is used, then its cause's when that is empty; ex must
    // then be non-null.
    if (msg == null) {
      msg = ex.getMessage();
      if ((msg == null || msg.length() == 0) && ex.getCause() != null)
        msg = ex.getCause().getMessage();
      if (msg == null)
        msg = "";
    }
    int choice = JOptionPane.showOptionDialog(
      parent,
      msg,
      title,
      JOptionPane.YES_NO_OPTION,
      JOptionPane.ERROR_MESSAGE,
      null,
      new Object[]{"Ok", "Debug"},
      "Ok"
    );
    // Index 1 is the "Debug" entry; closing the dialog returns -1 and behaves like Ok.
    if (choice == 1) {
      StringWriter w = new StringWriter();
      PrintWriter p = new PrintWriter(w);
      ex.printStackTrace(p);
      p.close();
      JTextArea text = new JTextArea(w.toString());
      JScrollPane pane = new JScrollPane(text);
      pane.setPreferredSize(new Dimension(640, 480));
      JOptionPane.showMessageDialog(
        parent,
        pane,
        title,
        JOptionPane.ERROR_MESSAGE
      );
    }
  }
}
