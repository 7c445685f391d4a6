package it.pisa.seldelor.swing2.container;

import it.pisa.seldelor.swing2.cariImageIcon;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.JPanel;

/**
 * Panel of JButtonMenu buttons, one per hashtable, laid out in a grid. A click invokes on the
 * container the method name stored on the button.
 */
public class JPanelPulsanti extends JPanel
{
  //	I pulsanti che rappresentano l'insieme dei metodi che l'utilizzatore puo' invocare sull'entita'<br>
  private JButtonMenu[] arrPulsanti = null;
  // Il container inglobante<br>
  private JCariContainer myContainer = null;

  //  Il layout utilizzato
  GridLayout gridLayout = new GridLayout();
  //	Distanza verticale tra i pulsanti<br>
  private int verticalGap = 0;
  private int horizontalGap = 0;
//  numero di colonne di cui si compone il pannello
  private int nCol = 1;
  private int nRow = 0;
  private Insets marginiPulsante = null;

  /**
   * Costruttore per oggetto creato in modo programmativo (Java).
   */
  public JPanelPulsanti()
  {
    // Il layout utilizzato
    this.setLayout(gridLayout);
    // The defaults give one column and 0 rows. For GridLayout, 0 rows means as many rows as
    // needed, so the buttons stack in a single column.
    gridLayout.setVgap(verticalGap);
    gridLayout.setHgap(horizontalGap);
    gridLayout.setColumns(nCol);
    gridLayout.setRows(nRow);

  }

  /**
   * this() configures the grid before the container is set and the buttons are built. With this
   * constructor, the setter values cannot be changed before initPannelloPulsanti runs, so the
   * defaults apply.
   */
  public JPanelPulsanti(Object myCont, Hashtable[] aHashPulsanti)
  {
      // Viene richiamato il costruttore precedente
    this();
    // Viene assegnato il container che contiene il pannello
    myContainer = (JCariContainer) myCont;
    // Viene inizializzato il pannello
    initPannelloPulsanti(aHashPulsanti);
  }

  /**
   * Inizializza il pannello, creando un pulsante per ciascuna hashtable passata.
   */

  public void initPannelloPulsanti(Hashtable[] arrHashPulsanti)
  {
    try
    {
      // A null array builds nothing, and arrPulsanti stays null. getPosPulsante then reports -1
      // for every search.
      if(arrHashPulsanti != null)
      {
        arrPulsanti = new JButtonMenu[arrHashPulsanti.length];
        // Gap, column, row and margin setters take effect only if called before
        // initPannelloPulsanti. A value of 0 is skipped, so it never overrides what the grid
        // already holds.
        if(verticalGap != 0)
        {
          gridLayout.setVgap(verticalGap);
        }
        if(horizontalGap != 0)
        {
          gridLayout.setHgap(horizontalGap);
        }
        if(nCol != 0)
        {
          gridLayout.setColumns(nCol);
        }
        if(nRow != 0)
        {
          // With nonzero rows, GridLayout ignores the column count. For example, 2 rows and 8
          // buttons gives 4 columns whatever nCol says.
          gridLayout.setRows(nRow);
        }
        for(int j = 0; j < arrPulsanti.length; j++)
        {
          arrPulsanti[j] = new JButtonMenu();
          if(marginiPulsante!=null){
              arrPulsanti[j].setMargin(marginiPulsante);
          }
          // Recognised keys are "mtdDaInvocare", "testoPulsante", "colDisabilitato",
          // "imgAbilitato", "imgDisabilitato" and "abil". A value of the wrong type throws
          // ClassCastException into the catch, and the buttons from that index on are dropped.
          arrPulsanti[j].setMtdDaInvocare( (String) arrHashPulsanti[j].get("mtdDaInvocare"));
          arrPulsanti[j].setTestoPulsante( (String) arrHashPulsanti[j].get("testoPulsante"));
          arrPulsanti[j].setColorePulsanteDisabil( (Color) arrHashPulsanti[j].get("colDisabilitato"));
          arrPulsanti[j].setImgPulsanteAbil( (cariImageIcon) arrHashPulsanti[j].get("imgAbilitato"));
          arrPulsanti[j].setImgPulsanteDisabil( (cariImageIcon) arrHashPulsanti[j].get("imgDisabilitato"));
          Boolean abil = (Boolean) arrHashPulsanti[j].get("abil");
          // A missing "abil" entry creates the button disabled.
          arrPulsanti[j].setAbilPulsante(abil != null ? abil.booleanValue() : false);
          arrPulsanti[j].addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              jButton_actionPerformed(e);
            }
          });
          // Aggiunge al pannello corrente il pulsante.
          this.add(arrPulsanti[j]);
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
      if(arrPulsanti != null)
      {
        int n = 0;
        while(n < arrPulsanti.length && arrPulsanti[n] != null && arrPulsanti[n].getParent() == this)
        {
          n++;
        }
        arrPulsanti = Arrays.copyOf(arrPulsanti, n);
      }
    }
  }

  /**
   * Invoca sul container il metodo impostato sul pulsante cliccato.
   */
  void jButton_actionPerformed(ActionEvent e)
  {
    // The method name goes to the container as stored, with no parameters and no null check.
    myContainer.invocaMetodo(((JButtonMenu)e.getSource()).getMtdDaInvocare());
  }

  /**
  * Attribuisce alla variabile verticalGap il valore vg, che verra' utilizzato per impostare la distanza
   * verticale tra i pulsanti del pannello.
   */

  public void setVGap(int vg)
  {
    verticalGap = vg;
  }

  public int getVGap()
  {
    return verticalGap;
  }

  public void setHGap(int hg)
  {
    horizontalGap = hg;
  }

  public int getHGap()
  {
    return horizontalGap;
  }
  public void setNumCol(int nc)
  {
    nCol = nc;
  }

  public int getNumCol()
  {
    return nCol;
  }
  public void setNumRow(int nr)
  {
    nRow = nr;
  }

  public int getNumRow()
  {
    return nRow;
  }

  public void setMarginiPuls(Insets marg){
      marginiPulsante = marg;
  }
  public Insets getMarginiPulsante(){
      return marginiPulsante;
  }
  public void setContainer(JCariContainer myCont){
      myContainer = myCont;
  }

  public JCariContainer getContainer(){
      return myContainer;
  }
  /**
   * No bounds check. An invalid index throws ArrayIndexOutOfBoundsException, and a null array
   * throws NullPointerException.
   */
  public JButtonMenu getPulsante(int num){
      return arrPulsanti[num];
  }
  /**
   * The search is by button text. Only the first button whose trimmed text matches is returned, or
   * null if none matches.
   */
  public JButtonMenu getPulsante(String testo){
      JButtonMenu toReturn = null;
      int pos = getPosPulsante(testo, 0);
      if(pos != -1){
          toReturn = getPulsante(pos);
      }
      return toReturn;
  }
  /**
   * Associa al pulsante in posizione num il testo passato come parametro
   * @param num
   * @param testoPulsante
   */

  public void setTestoPulsante(int num, String testoPulsante)
  {
     arrPulsanti[num].setTestoPulsante(testoPulsante);
  }

  /**
   * Restituisce il testo associato al pulsante
   * @param num
   * @return
   */

  public String getTestoPulsante(int num)
  {
     return arrPulsanti[num].getTestoPulsante();
  }

  public void cambiaTestoPulsante(String testo_1, String testo_2){
      int pos = getPosPulsante(testo_1, 0);
      if(pos != -1){
          setTestoPulsante(pos, testo_2);
      }
  }
  /**
   * Metodo per impostare il metodo da invocare
   * al click del pulsante
   * @param num intero, posizione del pulsante
   * @param nomeMtd stringa, nome del metodo
   */
  public void setMetodoPulsante(int num, String nomeMtd){
      arrPulsanti[num].setMtdDaInvocare(nomeMtd);
  }
  /**
   * Metodo per impostare il metodo da invocare
   * al click del pulsante
   * @param testo stringa, testo del pulsante
   * @param nomeMtd stringa, nome del metodo
   */
  public void setMetodoPulsante(String testo, String nomeMtd){
      int pos = getPosPulsante(testo, 0);
      if(pos != -1){
          setMetodoPulsante(pos, nomeMtd);
      }
  }
  /**
   * Metodo per restituire il metodo invocato
   * al click del pulsante
   * @param num intero, posizione del pulsante
   * @return stringa, nome del metodo
   */
  public String getMetodoPulsante(int num){
      return arrPulsanti[num].getMtdDaInvocare();
  }
  /**
   * Metodo per restituire il metodo invocato
   * al click del pulsante
   * @param testo stringa, testo del pulsante
   * @return stringa, nome del metodo, null se il pulsante non esiste
   */
  public String getMetodoPulsante(String testo){
      int pos = getPosPulsante(testo, 0);
      if(pos != -1){
          return getMetodoPulsante(pos);
      }
      return null;
  }
  /**
   * Metodo per cambiare il metodo da invocare
   * al click del pulsante
   * @param nomeMtd_1 stringa, nome del metodo da sostituire
   * @param nomeMtd_2 stringa, nome del nuovo metodo
   */
  public void cambiaMetodoPulsante(String nomeMtd_1, String nomeMtd_2){
      // quale 1 searches by method name rather than by text. The first button invoking nomeMtd_1
      // is redirected to nomeMtd_2.
      int pos = getPosPulsante(nomeMtd_1, 1);
      if(pos != -1){
          setMetodoPulsante(pos, nomeMtd_2);
      }
  }
  /**
   * Metodo che ritorna true se il pulsante in posizione num
   * e' abilitato
   * @param num intero, posizione del pulsante
   * @return boolean true se abilitato, false altrimenti
   */
  public boolean isPulsanteAbil(int num){
      return arrPulsanti[num].isEnabled();
  }
  /**
   * Metodo che ritorna true se il pulsante con testo testo
   * e' abilitato
   * @param testo stringa, testo pulsante
   * @return boolean true se abilitato, false altrimenti
   */
  public boolean isPulsanteAbil(String testo){
      int pos = getPosPulsante(testo, 0);
      if(pos != -1){
          return isPulsanteAbil(pos);
      }
      return false;
  }
  /**
   * Metodo che abilita o disabilita il pulsante in posizione num
   * @param num intero, posizione del pulsante
   * @param tof boolean, true/false
   */
  public void setPulsanteAbil(int num, boolean tof){
      arrPulsanti[num].setAbilPulsante(tof);
  }
  /**
   * Metodo che abilita o disabilita il pulsante con testo testo
   * @param testo stringa, testo pulsante
   * @param tof boolean, true/false
   */
  public void setPulsanteAbil(String testo, boolean tof){
      int pos = getPosPulsante(testo, 0);
      if(pos != -1){
          setPulsanteAbil(pos, tof);
      }
  }
  public boolean contienePulsante(String testo){
      if( getPosPulsante(testo, 0) != -1){
          return true;
      }else{
          return false;
      }
  }
  // Cerca per testo del pulsante (quale == 0) o per metodo da invocare; -1 se non trovato
  private int getPosPulsante(String daCercare, int quale){
      int pos = -1;
      boolean trovato = false;
      int k=0;
//      esegue solo se arrPulsanti e' stato allocato
      if(arrPulsanti!=null){
          // The loop stops on the first match. pos is saved inside the body because k is
          // incremented once more before the condition ends the loop.
          for(; k<arrPulsanti.length && !trovato; k++){
              if(quale == 0){
                  // Both sides are trimmed and compared case-sensitively. A button with null text
                  // throws NullPointerException here, and a null method name does the same at line
                  // 854.
                  trovato = arrPulsanti[k].getTestoPulsante().trim().equals(daCercare.trim());
              }else{
                  trovato = arrPulsanti[k].getMtdDaInvocare().trim().equals(daCercare.trim());
              }
              if(trovato){
                  pos = k;
              }
          }
      }
      return pos;
  }

}
