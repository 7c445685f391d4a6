package it.pisa.seldelor.util;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

/**
 * Utility class che definisce i colori e i font standard dell'interfaccia
  */

public class CariStyle {

  public final static Color
    VALID_COLOR = Color.yellow,
    STANDARD_COLOR_COMBO = UIManager.getColor("ComboBox.background"),
    STANDARD_COLOR_TEXT = Color.white,
    LABEL_COLOR= new Color(0,0,128);

  public final static Font
    STANDARD_FONT = new Font("Dialog", Font.BOLD, 12),
    TABBED_FONT = new Font("Dialog", Font.BOLD, 10);

} // CariStyle
