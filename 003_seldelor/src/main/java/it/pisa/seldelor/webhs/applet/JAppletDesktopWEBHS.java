/*
 * Runs a small desktop inside a separate 1024x768 window named "WEBHS" instead of inside the
 * applet area. init() hands all building to the event thread: a desktop pane becomes the window's
 * content and a File menu gets two items. "Ricerca" (Alt+R) opens a new JInternalDialogWEBHS on
 * the desktop, and "Input" (Alt+I) shows an internal input dialog holding a two-choice combo box.
 * destroy() disposes the window.
 */
package it.pisa.seldelor.webhs.applet;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JApplet;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class JAppletDesktopWEBHS extends JApplet
{
	private static final long serialVersionUID = 3863321079922601013L;

	/**
	 * Assigned only inside the task queued by init(), so destroy() relies on that task having run
	 * already.
	 */
	private JFrame frame;
	
	private JDesktopPane desktop;

	public void init()
	{
		// The window and menus are built on the Swing event thread, not the applet's init thread.
		SwingUtilities.invokeLater(new Runnable() {

			public void run()
			{
				desktop = new JDesktopPane();
				desktop.setVisible(true);
				
				frame = new JFrame("WEBHS");
				frame.setSize(new Dimension(1024, 768));
				frame.setContentPane(desktop);

				frame.setVisible(true);

				JMenuItem item_ricerca = new JMenuItem("Ricerca");
				item_ricerca.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e)
					{

						// Each click builds a new dialog tied to this applet and adds it to the
						// shared desktop.
						JInternalDialogWEBHS main = new JInternalDialogWEBHS(JAppletDesktopWEBHS.this);
						main.setPreferredSize(new Dimension(800, 589));
						main.setResizable(true);
						main.pack();
						// The modal layer keeps the dialog above internal frames on the default
						// layer.
						desktop.add(main, JLayeredPane.MODAL_LAYER);

						main.setModal(desktop);
						main.setVisible(true);
					}
				});
				// Alt+R runs this action even when the File menu is closed.
				item_ricerca.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.ALT_MASK));

				JMenuItem item_input = new JMenuItem("Input");
				item_input.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e)
					{
						// The combo box is passed as the message, so the dialog shows it above its
						// own text field.
						JOptionPane.showInternalInputDialog(desktop, new JComboBox(new String[] {"scelta 1", "scelta 2"}));
					}
				});
				item_input.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.ALT_MASK));

				JMenu menu = new JMenu("File");
				menu.add(item_ricerca);
				menu.add(item_input);

				JMenuBar menubar = new JMenuBar();
				menubar.add(menu);

				frame.setJMenuBar(menubar);
			}
		});
	}

	public void destroy()
	{
		// frame is null if init()'s queued task has not run yet.
		frame.dispose();
	}
}
