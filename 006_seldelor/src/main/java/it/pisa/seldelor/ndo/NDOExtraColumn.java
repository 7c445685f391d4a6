package it.pisa.seldelor.ndo;

import java.util.Vector;

/**
 * One extra column. Its values are kept by row index.
 */
public class NDOExtraColumn
{
  /** nome della colonna, univoco */
  private String nome = ""; 
  /** stringa di un\'etichetta di cella di riga nella colonna */
  private String titolo = ""; 
  /** stringa marcatore di merge per l\'etichetta */
  private String marca = "";
  /** larghezza della colonna nel caso di HTML */
  private int larghezza = 1;
  /** tutti gli altri titoli di riga */
  private Vector valori = new Vector();

  /** costruttore di default */
  public NDOExtraColumn(){}
  /** 
   * costruttore standard
   * @param t titolo della colonna
   * @param n nome della colonna
   * @param m marcatore di merge
   * @param l larghezza della colonna
  */
  public NDOExtraColumn(String t, String n, String m, int l)
  {
    this.setTitle(t);
    this.setMergeMark(m);
    // A non-positive l is ignored, so the width stays 1.
    this.setWidth(l);
    this.setNome(n);
  }

  public void setTitle(String t){
    titolo = t;
  }

  public void setMergeMark(String m){
    marca = m;
  }

  /** imposta la larghezza solo se positiva */
  public void setWidth(int l){
    if (l>0)
      larghezza = l;
  }

  public void setNome(String n){
    nome = n;
  }

  public String getTitle(){
    return titolo;
  }
  
  public String getMergeMark(){
    return marca;
  }

  public int getWidth(){
    return larghezza;
  }
  
  public String getNome(){
    return nome;
  }
  
  /** riempie con stringhe vuote fino alla riga r, poi imposta il valore */
  public void setRowValue(int r, Object v){
    // Pads with empty strings up to r. With size 0 and r 2, three "" are added and index 2 is then
    // replaced. A negative r throws.
    for (int ii=valori.size(); ii<= r; ii++)
      valori.addElement (new String(""));
    
    valori.setElementAt (v, r);
  }
  
  /** restituisce stringa vuota se la riga r non esiste */
  public Object getRowValue(int r){
    Object s = "";
    try
    {
      // Any index outside the vector, negative included, yields "" instead of an exception.
      s = valori.elementAt (r);
    }
    catch (Exception e) {;}

    return s;
  }
}
