/*
 * Holds the settings of one radar axis: tick count, label, direction, integer bounds and the code
 * that keys its value in a coordinate table. JCariRadarChart reads bounds and tick count when it
 * is constructed. It reads direction, label and code later, while painting or adding shapes.
 */
package it.pisa.seldelor.swing2.radar;

public class JCariRadarAxe {

  /**
   * With IN the chart measures a value back from the outer circle instead of out from the centre.
   */
  public static final int OUT = +1;
  public static final int IN = -1;

  /** Metrica delle linee sull'asse (numero di tacche) */
  private int metrica = 0;
  /** Label conessa all'asse */
  private String label = "";
  /** Verso: +1: OUT; -1: IN */
  private int verso = OUT;
  /**
   * The lower bound maps to the centre and the upper bound to the full plotting radius; their
   * difference is the range the chart divides by.
   */
  private int lowerBound = 0;
  private int upperBound = 0;
  /** Codice univoco a cui corrisponde l'asse */
  private String mnemonicCode = "";

  public JCariRadarAxe(int metrica, String label, int verso, int lowerBound, int upperBound, String codMnemonico) {
    setMetrica(metrica);
    setLabel(label);
    setVerso(verso);
    setLowerBound(lowerBound);
    setUpperBound(upperBound);
    setMnemonicCode(codMnemonico);
  }

  public JCariRadarAxe(int metrica) {
    setMetrica(metrica);
  }

  public int getMetrica() {
    return metrica;
  }

  public void setMetrica(int metrica) {
    this.metrica = metrica;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public int getVerso() {
    return verso;
  }

  public void setVerso(int verso) {
    this.verso = verso;
  }


  public int getLowerBound() {
    return lowerBound;
  }

  public int getUpperBound() {
    return upperBound;
  }

  public void setLowerBound(int lowerBound) {
    this.lowerBound = lowerBound;
  }

  public void setUpperBound(int upperBound) {
    this.upperBound = upperBound;
  }

  public String getMnemonicCode() {
    return mnemonicCode;
  }

  public void setMnemonicCode(String mnemonicCode) {
    this.mnemonicCode = mnemonicCode;
  }

}
