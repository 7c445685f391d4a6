package it.pisa.seldelor.swing2.container;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * JPanelInfo e' un pannello informativo basato sui JButtonInfoRiga utilizzati come singoli livelli.
 * <p>Permette di gestire una sorta di LiveBar composta da JButtonInfoRiga, che si pone di fronte all'utente
 * come un classico menu, ma nel contempo acquisisce l'aspetto di un elemento informativo.
 * JPanelInfo definisce al suo interno tutti i metodi necessari all'inizializzazione del pannello e alla
 * successiva visualizzazione delle informazioni sui vari livelli gestiti; il pannello risponde inoltre
 * al Click sul pulsante che rappresenta la riga, invocando sul container il metodo impostato sulla riga.
 */

public class JPanelInfo extends JPanel
{
  //	La hashtable associa a ciascuna descrizione di ogni livello del pannello la relativa posizione<br>
  private Hashtable hashLivelli = null;
  // L'insieme di pulsanti che rappresentano i livelli del menu<br>
  private JButtonInfoRiga[] arrButtonInfoRiga = null;
  // L'insieme di hashtables associate a ciascun livello del pannello menu<br>
  private Hashtable[] arrHashInfo = null;
  // Il container inglobante<br>
  private JCariContainer myContainer = null;

  //	Layout verticale, non utilizzato<br>
  VerticalFlowLayout vertFlowLayout = new VerticalFlowLayout();
//  Il layout utilizzato
  GridLayout gridLayout = new GridLayout();
  //	Distanza verticale tra i livelli<br>
  private int verticalGap = 0;

  /**
   * The argument must be a JCariContainer or the cast throws ClassCastException. The grid gap is
   * read from verticalGap here, and only here, while it still holds its initial 0.
   */
  public JPanelInfo(Object myCont)
  {
    myContainer = (JCariContainer) myCont;
    // Il layout utilizzato
    setLayout(gridLayout);
    gridLayout.setVgap(verticalGap);
  }

  public JPanelInfo(Object myCont, Hashtable hLivelli)
  {
      // Viene richiamato il costruttore precedente che rende il cast dall'Object
    this(myCont);
    // Viene inizializzato il pannello
    initPannelloInfo(hLivelli);
  }

  /**
   * Inizializza il pannello informativo, attraverso la definizione di tutti i livelli del menu.
   */

  public void initPannelloInfo(Hashtable hLivelli)
  {
    int maxLivello = 0;
    try
    {
      hashLivelli = hLivelli;
      // With a null table nothing is built, and both row arrays stay null.
      if(hashLivelli!=null)
      {
        // Level positions are 0-based row indices. For the levels {"A"=0, "B"=2}, the maximum is 2
        // and the grid gets 3 rows; row 1 has no name and can be reached only by index.
        maxLivello = getMaxLivello();
        gridLayout.setRows(maxLivello + 1);
        arrHashInfo = new Hashtable[maxLivello + 1];
        arrButtonInfoRiga = new JButtonInfoRiga[maxLivello + 1];
        for(int j = 0; j < arrButtonInfoRiga.length; j++)
        {
          arrButtonInfoRiga[j] = new JButtonInfoRiga();
          arrButtonInfoRiga[j].setBorder(BorderFactory.createEtchedBorder());
          // Every row starts disabled. Clicks reach jButton_actionPerformed only after
          // setAbilPulsStatusBar enables the row.
          arrButtonInfoRiga[j].setEnabled(false);
          arrButtonInfoRiga[j].addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              jButton_actionPerformed(e);
            }
          });
          add(arrButtonInfoRiga[j]);
        }
      }
    }
    catch(Exception e)
    {
      // An empty level table makes Collections.max throw NoSuchElementException, and a value that
      // is not an Integer throws ClassCastException. Either one lands here, leaving the panel with
      // no rows and the arrays null or partly filled.
      e.printStackTrace();
    }
  }

  /**
   * Invoca un particolare metodo del container al Click su una qualsiasi riga del pannello,
   * impostato ovviamente (in sede di inizializzazione) come 'attivabile'.
   */
  void jButton_actionPerformed(ActionEvent e)
  {
    // Viene prelevato dalla riga il metodo da invocare
    String metodo = ( (JButtonInfoRiga) e.getSource()).getMtdDaInvocare();
    // Vengono prelevati dalla riga i parametri da inviare al metodo
    Object[] parMtd = ( (JButtonInfoRiga) e.getSource()).getParMtdDaInvocare();
    // A row with no method name ignores the click. A null parameter array selects the no-argument
    // form of invocaMetodo.
    if(metodo != null)
    {
      if(parMtd != null)
      {
        // Se il metodo richiede dei parametri in input li invia
        myContainer.invocaMetodo(metodo, parMtd);
      }
      else
      {
        // Altrimenti lo invoca senza parametri
        myContainer.invocaMetodo(metodo);
      }
    }
  }

  /**
  * Attribuisce alla variabile verticalGap il valore vg, che verra' utilizzato per impostare la distanza
   * verticale tra i livelli del pannello.
   */

  public void setVGap(int vg)
  {
    // Only the field changes. The grid gap was applied in the constructor.
    verticalGap = vg;
  }

  public int getVGap()
  {
    return verticalGap;
  }

  public void setHashLivelli(Hashtable hLiv)
  {
    hashLivelli = hLiv;
  }

  public Hashtable getHashLivelli()
  {
    return hashLivelli;

  }

  /**
   * Associa alla riga in posizione num il testo passato come parametro
   * @param num
   * @param testo
   */

  public void setTestoRiga(int num, String testo)
  {
    // The -1 guard makes names unknown to getPosLiv a silent no-op in every index method. An index
    // past the last row still throws ArrayIndexOutOfBoundsException.
    if(num > -1)
    {
      arrButtonInfoRiga[num].setTestoRiga(testo);
    }
  }

  /**
   * Restituisce il testo associato alla riga in posizione num
   * @param num
   * @return
   */

  public String getTestoRiga(int num)
  {
    // -1 yields null rather than an exception.
    if(num > -1)
    {
      return arrButtonInfoRiga[num].getTestoRiga();
    }
    else
    {
      return null;
    }
  }

  /**
   * Elimina il testo associato alla riga in posizione num
   * @param num
   */
  public void clearRiga(int num)
  {
    if(num > -1)
    {
      arrButtonInfoRiga[num].clearRiga();
    }
  }

  /**
   * Setta il colore di default al testo associato alla riga in posizione num
   * @param num
   */

  public void setDefaultColoreTesto(int num)
  {
    if(num > -1)
    {
      arrButtonInfoRiga[num].setDefaultColoreRiga();
    }
  }

  /**
   * Setta il colore di consultazione al testo associato alla riga in posizione num
   * @param num
   */
  public void setConsultColoreTesto(int num)
  {
    if(num > -1)
    {
      arrButtonInfoRiga[num].setConsultColoreRiga();
    }
  }

  /**
   * Setta il colore di inserimento al testo associato alla riga in posizione num
   * @param num
   */
  public void setInsertColoreTesto(int num)
  {
    if(num > -1)
    {
      arrButtonInfoRiga[num].setInsertColoreRiga();
    }
  }

  /**
   * Associa uno stato per la colorazione del testo al testo associato alla riga in posizione num.
   * @param num
   * @param stato
   */
  public void setColoreTesto(int num, int stato)
  {
    if(num > -1)
    {
      arrButtonInfoRiga[num].setColoreRiga(stato);
    }
  }

  /**
   * These name-based overloads resolve the row through getPosLiv and inherit its -1 handling.
   */
  public void setTestoRiga(String daCercare, String testo)
  {
    setTestoRiga(getPosLiv(daCercare), testo);
  }

  public String getTestoRiga(String daCercare)
  {
    return getTestoRiga(getPosLiv(daCercare));
  }

  public void clearRiga(String daCercare)
  {
    clearRiga(getPosLiv(daCercare));
  }

  public void setDefaultColoreTesto(String daCercare)
  {
    setDefaultColoreTesto(getPosLiv(daCercare));
  }

  public void setConsultColoreTesto(String daCercare)
  {
    setConsultColoreTesto(getPosLiv(daCercare));
  }

  public void setInsertColoreTesto(String daCercare)
  {
    setInsertColoreTesto(getPosLiv(daCercare));
  }

  public void setColoreTesto(String daCercare, int stato)
  {
    setColoreTesto(getPosLiv(daCercare), stato);
  }

  /**
   * Associa la hashtable hashR alla riga in posizione num
   * @param num
   * @param hashR
   */
  public void setHashRiga(int num, Hashtable hashR)
  {
    if(num > -1)
    {
      arrHashInfo[num] = hashR;
    }
  }

  /**
   * Restituisce l'hashtable associata alla riga in posizione num
   * @param num
   * @return
   */
  public Hashtable getHashRiga(int num)
  {
    if(num > -1)
    {
      return arrHashInfo[num];
    }
    else
    {
      return null;
    }
  }

  /**
   * Elimina l'hashtable associata alla riga in posizione num
   * @param num
   */

  public void clearHashRiga(int num)
  {
    if(num > -1)
    {
      // The array holds the caller's table itself, so clear() also empties the table the caller
      // passed to setHashRiga.
      if(arrHashInfo[num] != null)
      {
        arrHashInfo[num].clear();
      }
      arrHashInfo[num] = null;
    }
  }

  public void setHashRiga(String daCercare, Hashtable hashR)
  {
    setHashRiga(getPosLiv(daCercare), hashR);
  }

  public Hashtable getHashRiga(String daCercare)
  {
    return getHashRiga(getPosLiv(daCercare));
  }

  public void clearHashRiga(String daCercare)
  {
    clearHashRiga(getPosLiv(daCercare));
  }

  /**
   * Imposta il metodo da invocare sulla riga in posizione num, al Click su di essa. Con l'hashtable passata
   * vengono impostati anche i parametri del metodo; se sono presenti i parametri ma non il metodo,
   * viene usato saveShowFrame
   * @param num
   * @param hashR
   */
  public void setMtdDaInvocare(int num, Hashtable hashR)
  {
    // A null table leaves the method and parameters already on the button unchanged.
    if(hashR != null)
    {
      String metodo = (String) hashR.get("mtdDaInvocare");
      Object[] parMetodo = (Object[]) hashR.get("parMtdDaInvocare");
      // Parameters without a method name fall back to "saveShowFrame". A missing name with no
      // parameters stays null, so clicks are ignored.
      if( (metodo == null) && (parMetodo != null))
      {
        metodo = "saveShowFrame";
      }
      setMtdDaInvocare(num, metodo, parMetodo);
    }
  }

  public void setMtdDaInvocare(int num, String mtd, Object[] parMtd)
  {
    if(num > -1)
    {
      arrButtonInfoRiga[num].setMtdDaInvocare(mtd, parMtd);
    }
  }

  /**
   * Abilita o disabilita, secondo tof, il pulsante di comando della riga in posizione num
   * @param num
   * @param tof
   */
  public void setAbilPulsStatusBar(int num, boolean tof)
  {
    if(num > -1)
    {
      arrButtonInfoRiga[num].setPulsanteAbil(tof);
    }
  }

  /**
   * Setta il testo per la riga in posizione num <p>
   * @param num indica la posizione.
   * @param testo e' il testo che deve visualizzare la riga.
   * @param hashR e' la hashtable associata a questa riga; con essa vengono impostati metodo da invocare, lo stato e i parametri per il metodo.
   */
  public void setLivello(int num, String testo, Hashtable hashR)
  {
    int stato = 0;
    if(hashR != null)
    {
      // "stato" must be an Integer or the cast throws. When it is absent the state is 0.
      Integer iStato = (Integer) hashR.get("stato");
      if(iStato != null)
      {
        stato = iStato.intValue();
      }
    }
    setLivello(num, testo, hashR, stato);
  }

  /**
   * Setta il testo per la riga in posizione num , con il relativo stato
   * @param num
   * @param testo
   * @param hashR
   * @param stato
   */

  public void setLivello(int num, String testo, Hashtable hashR, int stato)
  {
    // Order matters: the table is stored first, and the method name and parameters are then read
    // from the same table.
    setHashRiga(num, hashR);
    setTestoRiga(num, testo);
    setColoreTesto(num, stato);
    setMtdDaInvocare(num, hashR);
  }

  /**
   * Elimina il testo e la hashtable associate alla riga in posizione num
   * @param num
   */

  public void clearLivello(int num)
  {
    clearRiga(num);
    clearHashRiga(num);
  }

  /**
   * Elimina il testo e l'hashtable associati alla riga in posizione num e alle righe successive
   * @param num
   */

  public void clearLivelloDa(int num)
  {
    // An unknown name gives -1. Index -1 is skipped by the guards, and the loop then clears every
    // row from 0, so clearLivelloDa("x") with no level "x" empties the whole panel.
    for(int k = num; k < arrHashInfo.length; k++)
    {
      clearLivello(k);
    }
  }

  public void setLivello(String daCercare, String testo, Hashtable hashR)
  {
    int stato = 0;
    if(hashR != null)
    {
      Integer iStato = (Integer) hashR.get("stato");
      if(iStato != null)
      {
        stato = iStato.intValue();
      }
    }
    setLivello(daCercare, testo, hashR, stato);
  }

  public void setLivello(String daCercare, String testo, Hashtable hashR, int stato)
  {
    if(hashR != null)
    {
      // The level name is written into the caller's table before the position is resolved, even
      // when the name is unknown.
      hashR.put("nomeLiv", daCercare);
    }
    setLivello(getPosLiv(daCercare), testo, hashR, stato);
  }

  public void clearLivello(String daCercare)
  {
    clearLivello(getPosLiv(daCercare));
  }

  public void clearLivelloDa(String daCercare)
  {
    clearLivelloDa(getPosLiv(daCercare));
  }

  /**
   * Restituisce la posizione (indice) per il livello in ingresso alla funzione.<br>
   * Nel caso non riesca a ricavare la posizione restituisce -1<br>
   */

  public int getPosLiv(String daCercare)
  {
    int pos = -1;

    if(hashLivelli != null)
    {
      // Values in the level table must be Integer positions.
      Integer posLiv = (Integer) hashLivelli.get(daCercare);
      if(posLiv != null)
      {
        pos = posLiv.intValue();
      }
    }
    return pos;
  }

  /**
   * Restituisce la posizione massima tra quelle dei livelli del menu.
   */

  private int getMaxLivello()
  {
    int maxL = 0;
    if(hashLivelli != null)
    {
      Vector vVal = new Vector();
      Enumeration enuVal = hashLivelli.elements();
      while(enuVal.hasMoreElements())
      {
        // Every value must be an Integer. A different type throws ClassCastException, which the
        // catch in initPannelloInfo reports.
        vVal.addElement( (Integer) enuVal.nextElement());
      }
      Integer maxLiv = (Integer) Collections.max(vVal);

      if(maxLiv != null)
      {
        maxL = maxLiv.intValue();
      }
      return maxL;
    }
    else
    {
      return maxL;
    }
  }
}
