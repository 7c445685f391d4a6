package it.pisa.seldelor.swing2;

import java.io.Serializable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * <p> A superclass that can be used to implement the Action interface.
 *     Only the actionPerformed method must be implemented by
 *     the subclass.
 */
public abstract class cariAction extends AbstractAction implements Serializable {
  public cariAction() {
    super();
  }
  
  /**
   * NAME must hold a String, or the cast throws ClassCastException.
   */
  public String getActionName () { return (String) getValue (Action.NAME); }
  
  public void setActionName (String newName) { putValue(Action.NAME, newName); }
  
  public Icon getSmallIcon () { return (Icon) getValue (Action.SMALL_ICON); }
  
  public void setSmallIcon (Icon newSmallIcon) { putValue(Action.SMALL_ICON, newSmallIcon); }
  
  
  /**
   * Starts empty, so getActionDB returns null only after setActionDB(null).
   */
  private String actionDB="";

  
  public void setActionDB(String azionedb) {actionDB=azionedb;}
  public String getActionDB() {return actionDB;}
  
}
