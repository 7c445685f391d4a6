/*
 * Forwards each focus-gained event on the field it was built with to that field's gotFocus
 * handler.
 */
package it.pisa.seldelor.swing2;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class GotFocusListener extends FocusAdapter {

    final JCariTextField field;

    GotFocusListener(JCariTextField field) {
        this.field = field;
    }

    public void focusGained(FocusEvent e) {
        field.gotFocus(e);
    }

}
