package it.pisa.seldelor.swing2;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Classe Bottone con bordo particolare per il Focus
 * */

public class JButtonBordered extends JButton {

  /**
   * One border instance is shared by every button. It only paints and keeps no per-button data.
   */
  private static Border borderFocused=new BevelBorder(BevelBorder.LOWERED,Color.red,Color.red);
  private Border originalBorder;

  public JButtonBordered() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        this_focusGained(e);
      }
      public void focusLost(FocusEvent e) {
        this_focusLost(e);
      }
    });
  }

  /**
   * Al ricevimento del focus cambia il Bordo del bottone (solo se senza testo).
   */
  void this_focusGained(FocusEvent e) {
    // Only buttons with no text get the red focus border. The current border is saved first so
    // focus loss can restore it.
    if ((this.getText()==null) || (this.getText().isEmpty())){
         originalBorder= this.getBorder();
         this.setBorder(borderFocused);
     }
  }

  /**
   * Al perdere del Focus riassegna il Bordo che aveva.
   */
  void this_focusLost(FocusEvent e) {
    // This is the same test as on focus gain, so a border is restored only where it was swapped.
    if ((this.getText()==null) || (this.getText().isEmpty()))
      this.setBorder(originalBorder);
  }
}
