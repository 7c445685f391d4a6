// Stand-in for Visual Cafe's symantec.itools.awt.util.spinner.NumericSpinner (no registry serves it): the integer spinner cariCalendar calls.
package symantec.itools.awt.util.spinner;

import java.beans.PropertyVetoException;

public class NumericSpinner extends Spinner {

	private static final long serialVersionUID = 1L;

	public NumericSpinner() {
		super();
	}

	public void setMin(int min) throws PropertyVetoException {
		this.min = min;
	}

	public void setMax(int max) throws PropertyVetoException {
		this.max = max;
	}

	/**
	 * Setting the value from code sends no action event.
	 */
	public void setCurrent(int current) throws PropertyVetoException {
		this.current = current;
		showCurrent();
	}

	public void setEditable(boolean editable) throws PropertyVetoException {
		text.setEditable(editable);
	}
}
