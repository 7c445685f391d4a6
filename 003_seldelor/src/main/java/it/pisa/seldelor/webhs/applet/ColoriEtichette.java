/*
 * Sets a JLabel's foreground to a fixed dark red or dark blue. It returns the same label, so a
 * call can wrap the label inline.
 */
package it.pisa.seldelor.webhs.applet;

import java.awt.Color;

import javax.swing.JLabel;

public class ColoriEtichette {
   /**
    * 192 >> 1 is 96, a darker blue than the red's 192.
    */
   private static final Color Blue = new Color(0, 0, 192 >> 1);
   private static final Color Red = new Color(192, 0, 0);
   public static JLabel blue(JLabel j) {
     j.setForeground(Blue);
     return j;
   }
   public static JLabel red(JLabel j) {
     j.setForeground(Red);
     return j;
   }
}
