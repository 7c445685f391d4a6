package it.pisa.seldelor.swing2;

import it.pisa.seldelor.util.ClassUtil;

import java.awt.event.FocusEvent;

/**
 * Extension of JCariDateTextField to pass the focus lost event to the parent object
 */

public class JCariDateTextFieldFocus extends JCariDateTextField {

	private Object	myParent	= null;

	private String	myMethod	= null;

	public void setMyParent(Object myP) {
		myParent = myP;
	}

	public void setMyMethod(String myM) {
		myMethod = myM;
	}

	@Override
	protected void lostFocus(FocusEvent e) {

		// A temporary loss skips both the superclass handling and the parent callback.
		if (e.isTemporary()) {
			// Focus lost is only temporary, return
			return;
		} else {
			// Superclass processing runs before the parent is notified.
			super.lostFocus(e);

			Object[] paramsObj = new Object[0];
			try {
				// Without a parent nothing is called. Failures are logged and never propagated to
				// the focus event.
				if (myParent != null)
					ClassUtil.invoke(myParent, myMethod, paramsObj);
			} catch (Exception exc) {
				System.out.println("[WARNING] Errore chiamando " + myMethod + ": " + exc);
				exc.printStackTrace();
			}
		}
	}
}
