/*
 * Opens the WEBHS view from an applet. It strips the applet page suffix from the applet URL to get
 * the application and JRPC base URLs, reuses or obtains a login session, and turns the caller's
 * parameter table into Properties without username and password. open_applet percent-encodes those
 * properties into a query string and shows the page in a new browser window, while the other four
 * open_* methods pass them to a Swing container. Each container is kept in a static field, built
 * on the first call and updated through webhs_command on later calls; failures are printed and
 * return null.
 */
package it.pisa.seldelor.webhs.launcher;

import it.pisa.seldelor.jrpc.client.LoginLocator;
import it.pisa.seldelor.jrpc.common.LoginInterface;
import it.pisa.seldelor.jrpc.data.SessionData;
import it.pisa.seldelor.profile2.profile;
import it.pisa.seldelor.webhs.applet.JFrameWEBHS;
import it.pisa.seldelor.webhs.applet.JInternalDialogWEBHS;
import it.pisa.seldelor.webhs.applet.JInternalFrameWEBHS;
import it.pisa.seldelor.webhs.applet.JPanelWEBHS;
import it.pisa.seldelor.webhs.common.AccertamentoConstants;

import java.awt.Dimension;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

public class WEBHS implements AccertamentoConstants {
	
	// Appends a parameter to a url, preceded by '&' if needed
	private static void add_url_param(StringBuffer dest,
									  String key, String value) {
		// Any non-empty buffer gets an '&', even one holding only the base URL and '?', so
		// open_applet writes its first pair with add_url_param0.
		if ( 0 != dest.length() )
			dest.append('&');
		add_url_param0(dest, key, value);
	}

	// Appends key=value, both quoted
	private static void add_url_param0(StringBuffer dest,
									   String key, String value) {
		url_quote(dest, key);
		dest.append('=');
		url_quote(dest, value);
	}

	// Encode a url using %xx where xx is the hexadecimal value
	private static void url_quote(StringBuffer dest, String txt) {
		// Only ASCII letters, digits, '_' and '-' pass unchanged; every other character, including
		// '.', '~' and space, is percent-encoded.
		int  n = txt.length();
		for ( int i = 0  ;  i < n  ;  ++i ) {
			char  ch = txt.charAt(i);
			if (
			    ( 'A' <= ch && ch <= 'Z' ) ||
				( 'a' <= ch && ch <= 'z' ) ||
				( '0' <= ch && ch <= '9' ) ||
				( '_' == ch  || '-' == ch  )
			)
				dest.append(ch);
			else {
				// codePointAt joins a surrogate pair into one code point so it is encoded as one
				// four-byte UTF-8 sequence, and the extra increment keeps the low surrogate from
				// being encoded a second time.
				int  cp = txt.codePointAt(i);
				if ( Character.isSupplementaryCodePoint(cp) )
					++i;
				byte[]  bytes;
				try {
					bytes = new String(Character.toChars(cp)).getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					// Every Java platform must support UTF-8, so this branch is not expected to
					// run.
					throw new RuntimeException(e);
				}
				// Writes each UTF-8 byte as two lower-case hex digits; for example, a space (32)
				// becomes "%20" and '/' (47) becomes "%2f".
				for ( int j = 0  ;  j < bytes.length  ;  ++j ) {
					dest.append('%');
					// Masking with 255 maps the signed byte to 0..255; without it a byte such as
					// -61 would give "ffffffc3" instead of "c3".
					String  hex = Integer.toHexString( bytes[j] & 255 );
					if ( hex.length() < 2 )
						dest.append('0');
					dest.append(hex);
				}
			}
		}
	}


    //
	// Reuses the given session_id or logs in to obtain a new session
	//
	private static SessionData login(String jrpc_url, Hashtable table)
			throws RemoteException {
		SessionData  session_data;
		// A session_id in the table skips the remote login; username, password and procedure_name
		// are read only when it is absent.
		String  session_id = (String)table.get("session_id");
		if ( null != session_id ) {
			session_data = new SessionData(session_id);
		}
		else {
			String  username  = (String)table.get("username");
			String  password  = (String)table.get("password");
			String  proc_name = (String)table.get("procedure_name");
			// The login endpoint is the JRPC base with "LOGIN" appended, so ".../jrpc/" becomes
			// ".../jrpc/LOGIN".
			LoginInterface  login_client =
				LoginLocator.connect(new StringBuffer(jrpc_url).
						append("LOGIN").toString());
			session_data = login_client.login(new String[] {
				username,
				password,
				proc_name
			});
		}
		return session_data;
	}

	// Logs in and builds the properties passed to the webhs, without credentials
	private static Properties create_properties(String applet_url,
			                                    Hashtable table)
			throws IOException {
		SessionData     session_data;
		String application_url, jrpc_url;
		String suffix = "applet/applet.jsp";
		application_url = applet_url;
		// For example ".../app/applet/applet.jsp" gives the application URL ".../app/" and the
		// JRPC URL ".../app/jrpc/"; without the suffix the applet URL itself is the base.
		if ( applet_url.endsWith(suffix) ) {
			application_url =
				applet_url.substring(0, applet_url.length()-suffix.length());
		}
		jrpc_url = new StringBuffer(application_url).append("jrpc/").toString();
		// Login must run before the removals below because it reads the credentials from the
		// table.
		session_data = login(jrpc_url, table);
		// These removals change the caller's Hashtable as well, and keep the credentials out of
		// the properties and the URL.
		table.remove("username");
		table.remove("password");
		Iterator        iter = table.entrySet().iterator();
		Properties     props = new Properties();
		while ( iter.hasNext() ) {
			Map.Entry  entry = (Map.Entry)iter.next();
			String      name = entry.getKey() != null ? entry.getKey().toString() : "";
			String     value = entry.getValue() != null ? entry.getValue().toString() : "";
			// Entries whose key or value is null or renders as an empty string are dropped.
			if ( 0==name.length() || 0==value.length() )
				continue;
			props.setProperty(name, value);
		}
		// Set after the loop, so the session id from login and the derived application URL replace
		// any table entries with the same names.
		props.setProperty("session_id", session_data.getSessionId());
		props.setProperty("application_url", application_url);
		return props;
	}
	
	
	// Opens the webhs applet page in a new browser window.
	public static void open_applet(String unused_url, String applet_url,
			Hashtable table) {
		try {
			Properties      prop = create_properties(applet_url, table);
			StringBuffer     buf = new StringBuffer(applet_url);
			// create_properties always sets session_id and application_url, so this test always
			// passes here.
			if ( !prop.isEmpty() ) {
				buf.append('?');
				Enumeration   e = prop.propertyNames();
				String      key = (String)e.nextElement();
				add_url_param0(buf, key, prop.getProperty(key));
				while ( e.hasMoreElements() ) {
					key = (String)e.nextElement();
					add_url_param(buf, key, prop.getProperty(key));
				}
			}
			profile.getAppletContext().showDocument(new URL(buf.toString()),
															"_blank");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shared by all calls to open_internal_dialog; only the first call constructs it.
	 */
	private static JInternalDialogWEBHS webhs_internal_dialog = null;

    // Creates and runs the webhs like internal dialog.
	public static JInternalFrame open_internal_dialog(String unused_url, String applet_url, Hashtable table) {
		try {
			JApplet       applet = (JApplet)profile.getObject("Applet");
			Properties     properties = create_properties(applet_url, table);
			// Later calls hand the new properties to the existing dialog instead of building
			// another one.
			if ( null == webhs_internal_dialog ) {
				webhs_internal_dialog =
					new JInternalDialogWEBHS(applet, properties);
			}
			else {
				webhs_internal_dialog.webhs_command(properties, false);
			}
			// pack sizes the window to its preferred size, so it opens at 800 by 589.
			webhs_internal_dialog.setPreferredSize(new Dimension(800, 589));			
			webhs_internal_dialog.pack();
			webhs_internal_dialog.setVisible(true);
			return webhs_internal_dialog;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Shared by all calls to open_internal_frame; only the first call constructs it.
	 */
	private static JInternalFrameWEBHS webhs_internal_frame = null;

    // Creates and runs the webhs like internal frame.
	public static JInternalFrame open_internal_frame(String unused_url, String applet_url, Hashtable table) {
		try {
			JApplet       applet = (JApplet)profile.getObject("Applet");
			Properties     properties = create_properties(applet_url, table);
			if ( null == webhs_internal_frame ) {
				webhs_internal_frame =
					new JInternalFrameWEBHS(applet, properties);
			}
			else {
				webhs_internal_frame.webhs_command(properties, false);
			}
			webhs_internal_frame.setPreferredSize(new Dimension(800, 589));
			webhs_internal_frame.pack();
			webhs_internal_frame.setVisible(true);
			return webhs_internal_frame;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Shared by all calls to open_frame; only the first call constructs it.
	 */
	private static JFrameWEBHS webhs_frame = null;

    // Creates and runs the webhs like frame.
	public static JFrame open_frame(String unused_url, String applet_url, Hashtable table) {
		try {
			JApplet       applet = (JApplet)profile.getObject("Applet");
			Properties     properties = create_properties(applet_url, table);
			if ( null == webhs_frame ) {
				webhs_frame =
					new JFrameWEBHS(applet, properties);
			}
			else {
				webhs_frame.webhs_command(properties, false);
			}
			webhs_frame.setPreferredSize(new Dimension(800, 589));
			webhs_frame.pack();
			webhs_frame.setVisible(true);
			return webhs_frame;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Shared by all calls to open_panel; only the first call constructs it.
	 */
	private static JPanelWEBHS webhs_panel = null;

    // Creates and runs the webhs like panel.
	public static JPanel open_panel(String unused_url, String applet_url, Hashtable table) {
		try {
			JApplet       applet = (JApplet)profile.getObject("Applet");
			Properties     properties = create_properties(applet_url, table);
			if ( null == webhs_panel ) {
				webhs_panel =
					new JPanelWEBHS(applet, properties);
			}
			else {
				webhs_panel.webhs_command(properties, false);
			}
			// A JPanel has no pack, so only the preferred size is set and the layout of the
			// container it is added to decides its final size.
			webhs_panel.setPreferredSize(new Dimension(800, 589));
			webhs_panel.setVisible(true);
			return webhs_panel;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
