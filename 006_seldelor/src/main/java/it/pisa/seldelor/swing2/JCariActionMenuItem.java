package it.pisa.seldelor.swing2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/**
 * Classe elemento di menu;
 * crea l'elemento di menu associato all'azione
 */
public class JCariActionMenuItem extends JMenuItem
{
  //
  // Costruttori
  //
  public JCariActionMenuItem() {
    super();
    setHorizontalTextPosition(RIGHT);
    setVerticalTextPosition(CENTER);
  }

  //
  // Costruttore che prende l'azione
  //
  public JCariActionMenuItem(Action newAction){
    // this() runs first, so text position is set before setAction refreshes text, state and icon.
    this();
    setAction(newAction);
  }

  //
  // Prende l'azione
  //
  public Action getAction(){
    // Replaces AbstractButton's action handling. It returns the action stored by setAction below.
    return m_Action;
  }

  //
  // Assegna l'azione al menu
  //
  public void setAction(Action newAction) {
    // Does not call super.setAction. The action is wired here as a click listener, and a property
    // listener keeps the item in sync. A null action is refused, and the same action again is a
    // no-op.
    if(newAction == null)
      throw new IllegalArgumentException();
    if(newAction == m_Action)
      return;
    // Detach the old action first so it no longer fires on clicks or updates this item.
    if(m_Action != null) {
      removeActionListener(m_Action);
      m_Action.removePropertyChangeListener(m_ActionPropertyChangeListener);
    }
    m_Action = newAction;
    addActionListener(m_Action);
    m_ActionPropertyChangeListener = createActionChangeListener();
    m_Action.addPropertyChangeListener(m_ActionPropertyChangeListener);
    updateMenuItem();
  }

  //
  // Crea il propertyChangeListener usato per
  // l'Action associata
  //
  protected PropertyChangeListener createActionChangeListener(){
    return new ActionChangedListener();
  }

  //
  // PropertyChangeListener dell'Action,
  // sincronizza l'elemento di menu corrente con l'Action associata
  //
  protected class ActionChangedListener implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent e){
      String propertyName = e.getPropertyName();
      if(propertyName.equals("Name")){
        String text = (String)e.getNewValue();
        setText(text);
      }
      else if(propertyName.equals("enabled")){
        Boolean enabledState = (Boolean)e.getNewValue();
        setEnabled(enabledState.booleanValue());
      }
      else if(propertyName.equals("SmallIcon")){
        Icon icon = (Icon)e.getNewValue();
        setIcon(icon);
        invalidate();
        repaint();
      }
    }
  }

  //
  // Override : Setta l'icona dell'elemento di menu a smallIcon.
  //
  public void setIcon(Icon smallIcon) {
    if(smallIcon == null) {
      super.setIcon(null);
      setDisabledIcon(null);
    } else {
      super.setIcon(smallIcon);
      if(smallIcon instanceof ImageIcon) {}
      else if(smallIcon instanceof cariImageIcon) {  // casting per rendere compatibile con l'azione
        setDisabledIcon(new ImageIcon(GrayFilter.createDisabledImage(((cariImageIcon) smallIcon).getImage())) );
      }
    }
  }

  //
  // Refresh dell'aspetto dell'elemento di menu:
  // testo, stato e icona presi dall'Action associata
  //
  protected void updateMenuItem() {
    if(m_Action == null){
      setText("");
      setIcon(null);
      setEnabled(true);
    } else {
      // Unlike JCariActionButton, text, state and icon are always all taken from the action.
      setText((String)m_Action.getValue("Name"));
      setEnabled(m_Action.isEnabled());
      setIcon((Icon)m_Action.getValue("SmallIcon"));
    }
    invalidate();
    repaint();
  }

  //
  // Variabili di classe
  //
  protected Action m_Action = null;
  protected PropertyChangeListener m_ActionPropertyChangeListener = null;

  //
  // Azione associata all'elemento di menu
  //
  private String actionDB="";

  public void setActionDB(String azionedb) {
    actionDB=azionedb;
  }

  public String getActionDB() {
    return actionDB;
  }
}
