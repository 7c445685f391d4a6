package it.pisa.seldelor.swing2;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.AbstractButton;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.plaf.ButtonUI;

/**
 * Bottone Seldelor.
 * <p>
 * Seldelor
 */

public class JCariButton extends JButton implements Accessible

{

  /**
   * One red bevel border is shared by all instances, and original borders are kept per button.
   */
  private static Border borderFocused=new BevelBorder(BevelBorder.LOWERED,Color.red,Color.red);
    private Border originalBorder;

  /** Costruttore di default
   */
  public JCariButton() {
    // Text and icon both null give an empty button. The focus border listener is attached
    // afterwards.
    this(null, null);
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   *@param icon set the single Icon of the button
   */
  public JCariButton(Icon icon) {
    this(null, icon);
  }

  /**
   *  @param text (label) set a Text of the button
   */
  public JCariButton(String text) {
    this(text, null);
  }

  /** Costruttore generale
   */
  public JCariButton(String text, Icon icon) {
    // Create the model
    setModel(new DefaultButtonModel());

    // initialize
    init(text, icon);
  }

  /**
   * Asks the current look and feel for the delegate registered under getUIClassID, the standard
   * "ButtonUI".
   */
  public void updateUI() {
    setUI((ButtonUI)UIManager.getUI(this));
  }

  public String getUIClassID() {
    return "ButtonUI";
  }

  /**
   * Returns true if this button is the default button on its
   * <code>JRootPane</code>.
   */
  public boolean isDefaultButton() {
    // False when the button is not yet inside a root pane.
    JRootPane root = SwingUtilities.getRootPane(this);

    if(root != null) {
      if(root.getDefaultButton() == this)
        return true;
      else
        return false;
    }

    return false;
  }




  public AccessibleContext getAccessibleContext() {
    // Created on first request, then the same context is returned every time.
    if (accessibleContext == null) {
      accessibleContext = new AccessibleJButton(this);
    }
    return accessibleContext;
  }

  /** Azione associata al bottone
   */
  private String actionDB="";

  public void setActionDB(String azionedb) {
    actionDB=azionedb;
  }

  public String getActionDB() {
    return actionDB;
  }


  /**
   * This class includes some minor implementation allowing
   * accurate reporting of the JButton's UI to the
   * AccessibilityListeners.
   */
  protected static class AccessibleJButton extends AbstractButton.AccessibleAbstractButton
  {
    /**
     * Constructor bound to the owning button
     */
    protected AccessibleJButton (JCariButton ref) {
      // AccessibleAbstractButton is an inner class of AbstractButton. The qualified super call
      // binds it to this button as its enclosing instance.
      ref.super();
    }

    /**
     * Get the role of this object.
     *
     * @return an instance of AccessibleRole describing the role of the
     *   object
     * @see AccessibleRole
     */
    public AccessibleRole getAccessibleRole() {
      return AccessibleRole.PUSH_BUTTON;
    }

  } // inner class AccessibleJButton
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
      // The current border is saved on each focus gain and put back on focus loss.
      originalBorder= this.getBorder();
      this.setBorder(borderFocused);
  }

  void this_focusLost(FocusEvent e) {
    this.setBorder(originalBorder);
  }


}
