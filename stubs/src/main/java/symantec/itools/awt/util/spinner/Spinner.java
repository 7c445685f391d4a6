// Stand-in for Visual Cafe's symantec.itools.awt.util.spinner.Spinner (no registry serves it): an AWT up/down value field.
package symantec.itools.awt.util.spinner;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A text field with an up and a down button, holding an integer between min and max. Each button
 * press changes the value by one and sends an ActionEvent whose source is this spinner.
 */
public class Spinner extends Panel {

	private static final long serialVersionUID = 1L;

	protected int min = 0;
	protected int max = 100;
	protected int current = 0;
	protected final TextField text = new TextField(5);
	private transient ActionListener actionListener;

	public Spinner() {
		super(new BorderLayout());
		Button up = new Button("+");
		Button down = new Button("-");
		Panel buttons = new Panel(new GridLayout(1, 2));
		buttons.add(down);
		buttons.add(up);
		add(text, BorderLayout.CENTER);
		add(buttons, BorderLayout.EAST);
		up.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				step(1);
			}
		});
		down.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				step(-1);
			}
		});
		showCurrent();
	}

	public int getCurrent() {
		return current;
	}

	/**
	 * The owner places this control from its own paint (null layout), so the inner parts are laid
	 * out again at every move or resize.
	 */
	@SuppressWarnings("deprecation")
	public void reshape(int x, int y, int width, int height) {
		super.reshape(x, y, width, height);
		validate();
	}

	public synchronized void addActionListener(ActionListener l) {
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	public synchronized void removeActionListener(ActionListener l) {
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}

	protected void showCurrent() {
		text.setText(Integer.toString(current));
	}

	private void step(int delta) {
		int next = current + delta;
		if (next < min || next > max) {
			return;
		}
		current = next;
		showCurrent();
		ActionListener l = actionListener;
		if (l != null) {
			l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Integer.toString(current)));
		}
	}
}
