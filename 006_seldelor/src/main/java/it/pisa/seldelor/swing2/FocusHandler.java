/*
 * Forwards AWT focus gained and lost events to the owning JCariPasswordField's gotFocus and
 * lostFocus; the field registers it in addNotify.
 */
package it.pisa.seldelor.swing2;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusHandler extends FocusAdapter {
    final JCariPasswordField owner;

    FocusHandler(JCariPasswordField field)
    {
        owner = field;
    }

    public void focusGained(FocusEvent focusevent)
    {
        owner.gotFocus(focusevent);
    }

    public void focusLost(FocusEvent focusevent)
    {
        owner.lostFocus(focusevent);
    }
}
