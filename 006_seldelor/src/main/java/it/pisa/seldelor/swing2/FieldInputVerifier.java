/*
 * Gates focus leaving a JCariTextField: shouldYieldFocus runs the field's lost-focus handling with
 * a synthetic FOCUS_LOST event, and lets focus move only when that handling records no error in
 * ErrorHelper.
 */
package it.pisa.seldelor.swing2;

import it.pisa.seldelor.swing2.util.ErrorHelper;

import java.awt.event.FocusEvent;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

class FieldInputVerifier extends InputVerifier {

    final JCariTextField field;

    FieldInputVerifier(JCariTextField field) {
        this.field = field;
    }

    public boolean verify(JComponent input) {
        throw new UnsupportedOperationException("JCariTextField.inputVerifier.verify()");
    }

    public boolean shouldYieldFocus(JComponent input) {
        // Drops errors left by earlier code, so only errors from this lostFocus call decide the
        // result.
        ErrorHelper.clearErrors();
        boolean ok = false;
        try {
            FocusEvent ev = new FocusEvent(field, FocusEvent.FOCUS_LOST, false);
            field.lostFocus(ev);
        } finally {
            // lostFocus reports failures through ErrorHelper; focus is
            // yielded only if no error was recorded.
            ok = !ErrorHelper.clearErrors();
        }
        return ok;
    }
}
