package it.pisa.seldelor.swing2;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JPanel;

/**
 * JCariButtonGroupPanel.java
 * Classifica controlli in un panel: Bottoni,CheckBox e RadioBox (Swing)
 * <br> In questi controlli viene mantenuta l'unicità dell'elemento selezionato per i Radio box
 * <br> contiene un set di JCariRadioButton,JCariCheckBox,JRadioButton,JCheckBox.
 * <p>
 * Seldelor
 */

public class JCariButtonGroupPanel extends JPanel implements ActionListener {

  /**
   * Mirrors the members of group, and is checked for duplicates before a button is added.
   */
  protected Vector buttons = new Vector();
  protected Vector listeners;
  protected ButtonGroup group;
  private String DBName;
  private boolean isvalid;

private String TableName ;
  public void setTableName( String name ) {
        TableName =name;
    }

    public String getTableName( ) {
        return TableName ;
    }


  /**
   * Costruttore di default
   */
  public JCariButtonGroupPanel() {
    super();
    group = new ButtonGroup();
    listeners = new Vector();
    DBName="";
    isvalid=false;
    TableName ="";
    // GridLayout with no arguments puts all children in one row, one column each.
    super.setLayout(new GridLayout());
  }

  /**
   * Costruttore con ButtonGroup: aggiunge al pannello i bottoni del gruppo dato
   */
  public JCariButtonGroupPanel(ButtonGroup grp) {
    super();
    listeners = new Vector();
    group = new ButtonGroup();
    DBName="";
    isvalid=false;
     TableName ="";
    // Buttons are added in the given group's order. Each one joins this panel's own new group and
    // gets this panel as its listener.
    Enumeration e = grp.getElements();
    while (e.hasMoreElements())
      add((AbstractButton)e.nextElement());
  }

  /**
   * Ritorna gli elementi del gruppo
   */
  public Enumeration getElements() {
    return group.getElements();
  }

  /**
   * Costruzione del vettore di ActionListener
   */
  public void addActionListener(ActionListener listener) {
    // Duplicate listeners are ignored, so each one is notified at most once per click.
    if (!listeners.contains(listener))
      listeners.addElement(listener);
  }

  /**
   * Reset del vettore di ActionListener
   */
  public void removeActionListener(ActionListener listener) {
    if (listeners.contains(listener))
      listeners.removeElement(listener);
  }

  /**
   * Gestione di Actionperfomed associata ai Bottoni dei CheckBox dei RadioBox
   */
  public void actionPerformed(ActionEvent event) {
    Vector vector = null;
    synchronized (listeners) {
      // Notification iterates over a copy, so listeners may add or remove themselves during
      // dispatch.
      vector = (Vector)listeners.clone();
    }
    // registra l'azione
    ActionEvent evt = new ActionEvent(this,ActionEvent.ACTION_PERFORMED,((AbstractButton)event.getSource()).getText());
    Enumeration e = vector.elements();
    while (e.hasMoreElements())
      ((ActionListener)e.nextElement()).actionPerformed(evt);
  }

  /**
   * Override: i bottoni (radio/check) vengono aggiunti al gruppo
   * e collegati al pannello come ActionListener
   */
  protected void addImpl(Component comp,Object constraints, int index) {
    // Each AbstractButton is added only once. A repeat add is ignored entirely, layout included.
    // The panel's group keeps at most one button selected, check boxes included.
    if (comp instanceof AbstractButton) {
      AbstractButton btn = (AbstractButton)comp;
      if (!buttons.contains(btn)) {
        buttons.addElement(btn);
        group.add(btn);
        btn.addActionListener(this);
        super.addImpl(comp,constraints,index);
      }
    } else
      super.addImpl(comp,constraints,index);
  }

  /**
   * Rimuove l'elemento dal set e dal pannello
   */
  public void remove(AbstractButton btn) {
    if (buttons.contains(btn)) {
      buttons.removeElement(btn);
      group.remove(btn);
      btn.removeActionListener(this);
      super.remove(btn);
    }
  }

  /**
   * Imposta lo stato di selezione del bottone
   */
  public void setSelection(AbstractButton btn, boolean f) {
    btn.getModel().setSelected(f);
  }

  /**
   * Imposta lo stato di selezione dei bottoni con il testo dato
   */
  public void setSelection(String text,boolean f){
    Enumeration e = buttons.elements();
    while (e.hasMoreElements()) {
      AbstractButton btn = (AbstractButton)e.nextElement();
      if (btn.getText().equals(text))
        setSelection(btn,f);
    }
  }

  /**
   * Ritorna il bottone selezionato
   */
  public AbstractButton getSelection() {
    // Null when nothing is selected or when the selected model belongs to no button in this panel.
    ButtonModel model = group.getSelection();
    Enumeration e = buttons.elements();
    while (e.hasMoreElements()) {
      AbstractButton btn = (AbstractButton)e.nextElement();
      if (btn.getModel() == model)
        return btn;
    }
    return null;
  }

  /**
   * Seleziona il primo elemento del gruppo
   */
  public void setDefault(){
    Enumeration e=getElements();
    // recupero elementi del gruppo
    AbstractButton btn=null;
      // The group must hold at least one button. On an empty enumeration, nextElement throws
      // NoSuchElementException.
      btn=(AbstractButton)e.nextElement();
      // seleziono l'elemento.
      btn.setSelected(true);
  }

  /**
   * Verifica se l'elemento e' quello selezionato
   */
  public boolean isSelected(AbstractButton btn) {
    if (btn == getSelection())
      return true;
    return false;
  }

  /**
   * Verifica se l'elemento selezionato ha il testo dato
   */
  public boolean isSelected(String text) {
    AbstractButton selected = getSelection();
    // Returns false when nothing is selected. The text must not be null.
    return (selected != null && text.equals(selected.getText()));
  }

  /**
   * Nome del slot DB
   */

  public void setDBName( String name ) {
        DBName =name;
    }

    public String getDBName( ) {
        return DBName ;
    }



    public void setValid( boolean validity ) {
        isvalid =validity;
    }

    public boolean getValid( ) {
        return isvalid ;
    }



  /**
   * Seleziona l'elemento con il valore dato
   */
  public void setSelectedChild(String identity) {

    Object o=null;
    JCariCheckBox check=null;
    JCariRadioButton radio=null;

    Enumeration e=getElements();
        // Every matching child is selected in turn. Since the group keeps one selection, the last
        // match wins. Plain Swing buttons are skipped.
        while (e.hasMoreElements()) {
          o=e.nextElement();
          if(o instanceof JCariRadioButton){
                    // accendi quello identificato
            radio=(JCariRadioButton)o;
            if ( radio.getMyValue().equals(identity) )
              radio.setSelected(true);
          }
          else if(o instanceof JCariCheckBox){
              check=(JCariCheckBox)o;
              if( check.getCheckedValue().equals(identity) )
                check.setSelected(true);
          }
    }
  }




  /**
   * Ritorna il valore dell'elemento selezionato
   * Object o deve essere un oggeto cari <p>
   * non standard
   */
  public String getSelectedChild() {

    Object o=null;
    JCariCheckBox check=null;
    JCariRadioButton radio=null;
    Enumeration e=getElements();
        // Returns the first selected cari child in group order. Returns null if none is selected
        // or only plain Swing buttons are.
        while (e.hasMoreElements()) {
          o=e.nextElement();
          if(o instanceof JCariRadioButton){
            radio=(JCariRadioButton)o;
            if ( radio.isSelected())
              return radio.getMyValue();
          }
          else if(o instanceof JCariCheckBox){
              check=(JCariCheckBox)o;
              if( check.isSelected() )
                return check.getMyValue();
          }
    }
    return null;



  }

  /**
   * Azione associata al bottone
   */
  private String actionDB="";

  public void setActionDB(String azionedb) {
    actionDB=azionedb;
  }

  public String getActionDB() {
    return actionDB;
  }

}
