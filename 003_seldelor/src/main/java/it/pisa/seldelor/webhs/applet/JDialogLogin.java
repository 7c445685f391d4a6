/*
 * Shows a modal login window at a fixed size, with its components placed by absolute coordinates.
 * OK, or Enter in the password field, calls try_login(). It uppercases both fields, stores them in
 * the globals with the procedure name and calls globals.login(). After a success it checks the
 * password state through ISASUtility.getScaduto() and closes. A RemoteException counts as a
 * failure in a static counter, and the third failure closes the dialog. setVisible() centers the
 * dialog on screen, and addNotify() grows it once by the window insets.
 */
package it.pisa.seldelor.webhs.applet;

import it.pisa.seldelor.isas2.ISASUser;
import it.pisa.seldelor.isas2.ISASUtility;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class JDialogLogin extends JDialog {

	private static final long serialVersionUID = 5303461845414417618L;
	/**
	 * Static, so the count is shared by every instance. At 3 or more, setVisible() disposes the
	 * dialog instead of showing it. A successful login sets it back to 0.
	 */
	private static int i = 0;

	/**
	 * Receives the credentials and the login result; the caller reads the logged-in state from it
	 * afterwards.
	 */
	private final AppletGlobals globals;

	/**
	 * Guards addNotify so the insets are added only once, even if the peer is created again.
	 */
	private boolean frameSizeAdjusted = false;
	private final JLabel jLTitle = ColoriEtichette.blue(new JLabel());
	private final JLabel jLUsername = ColoriEtichette.blue(new JLabel());
	private final JTextField jTUsername = new JTextField();
	private final JLabel jLPassword = ColoriEtichette.blue(new JLabel());
	private final JPasswordField jPPassword = new JPasswordField();
	private final JButton jBOK = new JButton();
	private final JButton jBAnnulla = new JButton();

	public JDialogLogin(Frame parent, AppletGlobals globals) {
		super(parent);
		this.globals = globals;
		// Window events are delivered to processWindowEvent even when no window listener is
		// registered.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		jbInit();
	}

	private void jbInit() {
		this.setResizable(false);
		this.setModal(true);
		this.setTitle("Accesso al sistema");
		// With no layout manager, every component below must be given explicit bounds, measured
		// against the 367-pixel content width.
		this.getContentPane().setLayout(null);
		// 367x215 is meant as the content area; addNotify later adds the insets to it.
		this.setSize(367, 215);
		this.setVisible(false);

		ActionListener try_login_action = new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				try_login();
			}
		};
		ActionListener focus_password_action = new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				jPPassword.requestFocus();
			}
		};

		jLTitle.setHorizontalAlignment(SwingConstants.CENTER);
		jLTitle.setText("WEB Health Storage");
		jLTitle.setForeground(new Color(0, 0, 128));
		jLTitle.setBounds(new Rectangle(0, 9, 367, 29));
		this.getContentPane().add(jLTitle);

		jLUsername.setHorizontalAlignment(SwingConstants.RIGHT);
		jLUsername.setText("Nome Utente:");
		jLUsername.setForeground(new Color(0, 0, 128));
		jLUsername.setBounds(18, 64, 108, 22);
		this.getContentPane().add(jLUsername);

		jTUsername.setFont(new Font("Dialog", Font.BOLD, 12));
		jTUsername.setBounds(132, 64, 192, 22);
		// Enter in the username field only moves focus to the password field.
		jTUsername.addActionListener(focus_password_action);
		jTUsername.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) { }

			public void focusLost(FocusEvent e) {
				// Shows the username in upper case, matching the upper-casing that try_login
				// applies anyway.
				jTUsername.setText(jTUsername.getText().toUpperCase());
			}
		});
		this.getContentPane().add(jTUsername);

		jLPassword.setHorizontalTextPosition(SwingConstants.LEFT);
		jLPassword.setHorizontalAlignment(SwingConstants.RIGHT);
		jLPassword.setText("Parola chiave:");
		jLPassword.setForeground(new Color(0, 0, 128));
		jLPassword.setBounds(18, 96, 108, 22);
		this.getContentPane().add(jLPassword);

		jPPassword.setFont(new Font("Dialog", Font.BOLD, 12));
		jPPassword.setBounds(132, 96, 192, 22);
		jPPassword.addActionListener(try_login_action);
		this.getContentPane().add(jPPassword);

		jBOK.setText("OK");
		jBOK.setActionCommand("OK");
		jBOK.setBounds(84, 168, 84, 22);
		jBOK.addActionListener(try_login_action);
		this.getContentPane().add(jBOK);

		jBAnnulla.setText("Annulla");
		jBAnnulla.setActionCommand("Annulla");
		jBAnnulla.setBounds(192, 168, 84, 22);
		jBAnnulla.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev) {
				// Cancel only empties both fields and refocuses the username; it does not close
				// the dialog.
				clear_username_password();
			}
		});
		this.getContentPane().add(jBAnnulla);
	}

	public void setVisible(boolean b) {
		// Once three failures have been counted, any call, even setVisible(true), disposes the
		// dialog instead of showing it.
		if (i >= 3)
			dispose();
		else {
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension frameSize = this.getSize();
			// Clamping to the screen keeps x and y from going negative; for example, a 1024-wide
			// screen and a 375-wide dialog give x = (1024 - 375) / 2 = 324.
			if (frameSize.height > screenSize.height)
				frameSize.height = screenSize.height;
			if (frameSize.width > screenSize.width)
				frameSize.width = screenSize.width;
			int x = (screenSize.width - frameSize.width) / 2;
			int y = (screenSize.height - frameSize.height) / 2;
			this.setLocation(x, y);
			super.setVisible(b);
		}
	}

	public void addNotify() {
		// The size is read before the peer exists, because the insets are known only after
		// super.addNotify(); with insets of 4 left and right, the width grows from 367 to 375.
		Dimension size = this.getSize();
		super.addNotify();
		if (frameSizeAdjusted == false) {
			frameSizeAdjusted = true;
			Insets insets = this.getInsets();
			this.setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
		}
	}

	private void try_login() {
		// 0 means the login succeeded. A RemoteException sets 2, which shows the error and leaves
		// the dialog open with the fields kept, until the third failure closes it.
		int err = 0;
		String username = jTUsername.getText().toUpperCase();
		String password = new String(jPPassword.getPassword()).toUpperCase();
		// The credentials array holds the uppercased username, the uppercased password and then
		// the procedure name.
		globals.setCredentials(new Object[] { username, password, globals.getProcedureName()});
		try {
			globals.login();
		} catch (RemoteException ex) {
			showException(this, null, "Login fallito", ex);
			err = 2;
			// Pre-increment, so the third failure gives 3. setVisible(false) then disposes through
			// the override above.
			if (++JDialogLogin.i >= 3) {
				this.setVisible(false);
				this.dispose();
			}
		}
		if (err == 0) {
			// A success resets the shared counter, so earlier failures no longer count toward
			// closing.
			JDialogLogin.i = 0;
			// login riuscito: controllo lo stato della parola chiave
			ISASUser user = globals.getISASUser();
			ISASUtility iu = new ISASUtility();
			// A null result, or any value other than 1 and 2, adds no message and goes straight to
			// closing.
			Integer att = iu.getScaduto(user);
			if(att != null) {
				if (att.intValue() == 1) {
					JOptionPane.showMessageDialog(this, "La parola chiave e' scaduta e devi provvedere a cambiarla.", "Parola chiave scaduta", JOptionPane.ERROR_MESSAGE);
				} else if (att.intValue() == 2) {
					// The logged-in flag is cleared before the message, so the caller sees a
					// failed login once the modal dialog returns.
					globals.setLoggedIn(false);
					JOptionPane.showMessageDialog(this, "Credenziale di autenticazione disattivata!", "Errore di Accesso!", JOptionPane.ERROR_MESSAGE);
				}
			}
			// The dialog closes after every successful login() call, including the expired and
			// disabled cases.
			setVisible(false);
			this.dispose();
		} else if (err == -1) {
			clear_username_password();
			if (JDialogLogin.i >= 3) {
				this.setVisible(false);
				this.dispose();
			}
		}
	}

	private void clear_username_password() {
		jTUsername.setText("");
		jPPassword.setText("");
		jTUsername.requestFocus();
	}

	private static void showException(Component parent, String title, String msg, Throwable ex)
	{
		// Passes the null title through to ErrorMsg, with the message text as given.
		ErrorMsg.showException(parent, title, msg, ex);
	}
}
