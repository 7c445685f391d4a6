/*
 * Holds a column name, a value, a color and a row flag, with a getter and setter for each and no
 * other logic, so callers can pair a color with a column and value.
 */
package it.pisa.seldelor.swing2.models;

import java.awt.Color;

public class oggettoColumnColore {
  //-------------------------------------------------------------------------------------
  //colore associato a una colonna e a un valore
  //-------------------------------------------------------------------------------------
  private String column;
  private String valore;
  /**
   * The color stays null and the flag stays false until their setters are called.
   */
  private Color colore=null;
  private boolean riga=false;

  public oggettoColumnColore() {
  }

  public boolean isRiga() {
    return riga;
  }

  public void setRiga(boolean riga) {
    this.riga=riga;
  }

  public String getColumn() {
    return column;
  }

  public void setColumn(String column) {
    this.column=column;
  }

  public String getValore() {
    return valore;
  }

  public void setValore(String valore) {
    this.valore=valore;
  }

  public Color getColore() {
    return colore;
  }

  public void setColore(Color colore) {
    this.colore=colore;

  }
}
