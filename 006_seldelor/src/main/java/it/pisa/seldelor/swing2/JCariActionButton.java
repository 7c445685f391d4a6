package it.pisa.seldelor.swing2;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Classe Bottone;
 * crea il bottone associato all'azione
 */

public class JCariActionButton extends JButton
{
  //
  // Codici di Visualizzazione (scelta di NOME / ICONA / TUTTI)
  //
  public static final int DISPLAY_ACTION_ICON      = 1;
  /**
   * Display codes are compared by equality. Any value other than these three makes updateMenuItem
   * show neither text nor icon.
   */
  public static final int DISPLAY_ACTION_NAME      = 2;
  public static final int DISPLAY_ACTION_ICON_AND_NAME   = 3;
  /**
   * One red bevel border is shared by all instances. Unlike JButtonBordered, it is applied on
   * every focus gain, whatever the text.
   */
  private static Border borderFocused=new BevelBorder(BevelBorder.LOWERED,Color.red,Color.red);
  private Border originalBorder;
  /**
   * Costruttore di default
   */
  public JCariActionButton() {
    super();
    setHorizontalTextPosition(RIGHT);
    setVerticalTextPosition(CENTER);
    // Passes on only clicks whose source is this button to JCariActionButton_actionPerformed.
    SymAction lSymAction = new SymAction();
    addActionListener(lSymAction);
    try {
    	jbInit();
    }
    catch (Exception e) {
    	e.printStackTrace();
    }
  }

  //
  // Costruttore che prende l'azione
  //
  public JCariActionButton(cariAction newAction){
    // this() runs first, so text position and listeners are in place before setAction refreshes
    // the look.
    this();
    setAction(newAction);
  }

  /*
   * Assegna l'azione del bottone corrente
   */
  public void setAction(cariAction newAction) {
    // A null action is refused. Setting the same action again is a no-op, so its listeners are
    // never added twice.
    if(newAction == null)
      throw new IllegalArgumentException();
    if(newAction == m_Action)
      return;
    // Unhook the old action before switching, or it would still fire on clicks and still push its
    // property changes here.
    if(m_Action != null) {
      removeActionListener(m_Action);
      m_Action.removePropertyChangeListener(m_ActionPropertyChangeListener);
    }
    m_Action = newAction;
    // The action itself is the click listener. Its property listener keeps text, enabled state and
    // icon in sync.
    addActionListener(m_Action);
    m_ActionPropertyChangeListener = createActionChangeListener();
    m_Action.addPropertyChangeListener(m_ActionPropertyChangeListener);
    updateMenuItem();
  }

  /*
   * Prende il criterio di visualizzazione del bottone ( nomi, icone etc.)
   */
  public int getDisplay(){
    return m_Display;
  }

  /*
   * Assegna il criterio di visualizzazione del bottone ( nomi, icone etc.)
   */
  public void setDisplay(int mode) {
    // Refreshes only on a real change of mode.
    if(m_Display != mode){
      m_Display = mode;
      updateMenuItem();
    }
  }

  /*
   * Crea il propertyChangeListener usato per
   * cariAction
   */
  protected PropertyChangeListener createActionChangeListener(){
    return new ActionChangedListener();
  }

  /*
   * PropertyChangeListener di cariAction,
   * sincronizza il bottone corrente con l'Action associata
   */
  protected class ActionChangedListener implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent e){
      String propertyName = e.getPropertyName();
      // Property names match the keys read in updateMenuItem: "Name", "enabled" and "SmallIcon".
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

  /*
   * Override : Setta l'icona del bottone a smallIcon.
   * Poi crea l'icona disabilitata
   */
  public void setIcon(Icon smallIcon) {
    if(smallIcon == null) {
      super.setIcon(null);
      setDisabledIcon(null);
    } else {
      super.setIcon(smallIcon);
      // A plain ImageIcon gets no disabled icon set here. Only a cariImageIcon gets a grayed copy
      // of its image as the disabled icon.
      if(smallIcon instanceof ImageIcon) {}
      else if(smallIcon instanceof cariImageIcon) {  // casting per rendere compatibile con l'azione
        setDisabledIcon(new ImageIcon(GrayFilter.createDisabledImage(((cariImageIcon) smallIcon).getImage())) );
      }
    }
  }

  /*
   * Condizioni e refresh dell'aspetto del bottone
   * setIcon se Display prevede che sia visualizzata
   * setText se Display prevede che sia visualizzato
   */
  protected void updateMenuItem() {
    // Reached when setDisplay runs before any action is set. The button is then blank and enabled.
    if(m_Action == null){
      setText("");
      setIcon(null);
      setEnabled(true);
    } else {
      if((m_Display == DISPLAY_ACTION_ICON_AND_NAME) || (m_Display == DISPLAY_ACTION_NAME)){
        setText((String)m_Action.getValue("Name"));
      } else {
        setText("");
      }
      if((m_Display == DISPLAY_ACTION_ICON_AND_NAME) || (m_Display == DISPLAY_ACTION_ICON)){
        setIcon((Icon)m_Action.getValue("SmallIcon"));
      } else {
        setIcon(null);
      }
      setEnabled(m_Action.isEnabled());
    }
    invalidate();
    repaint();
  }

  //
  // Variabili di classe
  //
  protected cariAction m_Action = null;
  protected PropertyChangeListener m_ActionPropertyChangeListener = null;
  /**
   * Default mode shows both icon and name.
   */
  protected int m_Display = DISPLAY_ACTION_ICON_AND_NAME;

  //
  // Azione associata al Bottone
  //
  private String actionDB="";

  public void setActionDB(String azionedb) {
    actionDB=azionedb;
  }

  public String getActionDB() {
    return actionDB;
  }

  class SymAction implements ActionListener
  {
    public void actionPerformed(ActionEvent event)
    {
      Object object = event.getSource();
      if (object == JCariActionButton.this)
  JCariActionButton_actionPerformed(event);
    }
  }

  void JCariActionButton_actionPerformed(ActionEvent event)
  {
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
  void this_focusGained(FocusEvent e) {
    originalBorder= this.getBorder();
    this.setBorder(borderFocused);
  }
  void this_focusLost(FocusEvent e) {
  	this.setBorder(originalBorder);
  }
}
