/*
 * Action that keeps short and long descriptions and a default value in its key/value table. When
 * triggered, it sends a new event to its registered listeners with itself as the source. Listeners
 * are chained with AWTEventMulticaster through synchronized add and remove methods. The getters
 * cast the stored value to String; if the cast fails they print the stack trace and return null.
 */
package it.pisa.seldelor.swing2;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

public class cariBasicAction extends cariAction implements Serializable {
  ///////////////////////////////////////////////////////////////////
  //
  //	Constructors
  //
  ///////////////////////////////////////////////////////////////////


 /**
  * Construct a cariBasicAction object
  */
  public cariBasicAction()
  {
    // Starts enabled so the action can fire as soon as it is created.
    setEnabled(true);
  }



  ///////////////////////////////////////////////////////////////////
  //
  //	Properties
  //
  ///////////////////////////////////////////////////////////////////

  public void setShortDescription(String desc)
  {
    putValue(SHORT_DESCRIPTION, desc);
  }

  public String getShortDescription()
  {
    // A value stored under this key that is not a String makes the cast throw, which leads to the
    // null return.
    try {
	return (String) getValue(SHORT_DESCRIPTION);
    } catch (Throwable t) {
	t.printStackTrace();
	return null;
    }
  }

  public void setLongDescription(String desc)
  {
    putValue(LONG_DESCRIPTION, desc);
  }

  public String getLongDescription()
  {
    try {
	return (String) getValue(LONG_DESCRIPTION);
    } catch (Throwable t) {
	t.printStackTrace();
	return null;
    }
  }

  /**
   * Imposta il valore di default.
   * @param val
   */
  public void setDefaultValue(String val)
  {
    // Stored under the plain key "Default", which is not an Action constant, so any other code
    // reading it must use the same string.
    putValue("Default", val);
  }

  public String getDefaultValue()
  {
    try {
	return (String) getValue("Default");
    } catch (Throwable t) {
	t.printStackTrace();
	return null;
    }
  }

  ///////////////////////////////////////////////////////////////////
  //
  //	Public Methods
  //
  ///////////////////////////////////////////////////////////////////


  public void actionPerformed(ActionEvent e)
  {
    // Does nothing until at least one listener has been added.
    if (listener == null) return;

    // Passes the incoming action command on, but with this action as the source instead of the
    // original component.
    listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, e.getActionCommand()));
  }

  public synchronized void addActionListener(ActionListener l)
  {
    // With no listener yet, the multicaster returns l itself, so one listener is stored directly
    // and later ones are chained.
    listener = AWTEventMulticaster.add(listener, l);
  }

  public synchronized void removeActionListener(ActionListener l)
  {
    // Removing the last listener makes this null again, which turns actionPerformed back into a
    // no-op.
    listener = AWTEventMulticaster.remove(listener, l);
  }


  ///////////////////////////////////////////////////////////////////
  //
  //	Private State
  //
  ///////////////////////////////////////////////////////////////////

  //
  // The ActionListener
  //
  ActionListener listener = null;
}
