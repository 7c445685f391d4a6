// Stand-in for Visual Cafe's symantec.itools.awt.ComboBox (no registry serves it): an AWT drop-down list that fires action events.
package symantec.itools.awt;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyVetoException;

/**
 * A java.awt.Choice in a panel. Picking an item sends an ActionEvent whose source is this
 * ComboBox, with the item as command.
 */
public class ComboBox extends Panel {

	private static final long serialVersionUID = 1L;

	private final Choice choice = new Choice();
	private transient ActionListener actionListener;

	public ComboBox() {
		super(new BorderLayout());
		add(choice, BorderLayout.CENTER);
		choice.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					fireAction();
				}
			}
		});
	}

	/**
	 * No platform here needs the old fixed-size placement.
	 */
	public static boolean needsPlatformHelp() {
		return false;
	}

	public void addItem(String item) throws PropertyVetoException {
		choice.add(item);
	}

	/**
	 * Selecting from code sends no action event, as with java.awt.Choice.
	 */
	public void select(int index) {
		choice.select(index);
	}

	public int getSelectedIndex() {
		return choice.getSelectedIndex();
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

	private void fireAction() {
		ActionListener l = actionListener;
		if (l != null) {
			l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, choice.getSelectedItem()));
		}
	}
}
