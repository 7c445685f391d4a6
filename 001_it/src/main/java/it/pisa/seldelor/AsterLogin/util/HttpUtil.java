package it.pisa.seldelor.AsterLogin.util;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Messaggi di errore, messaggi informativi e richiesta di cambio password
 * che i filtri di AsterLogin lasciano nella request per la pagina che la
 * serve (o a cui stopNotValidated la inoltra).
 */
public class HttpUtil {

	static final String ERRORI = "AsterLogin.errori";

	static final String MESSAGGI = "AsterLogin.messaggi";

	static final String CAMBIO_PWD = "AsterLogin.cambioPwd";

	/** Errori gia' presenti nella request, o un vettore vuoto. */
	public static Vector getErrors(HttpServletRequest request) {
		Vector v = (Vector) request.getAttribute(ERRORI);
		return v != null ? v : new Vector();
	}

	public static void setErrors(HttpServletRequest request, Vector errori) {
		request.setAttribute(ERRORI, errori);
	}

	/** Messaggi gia' presenti nella request, o un vettore vuoto. */
	public static Vector getMessages(HttpServletRequest request) {
		Vector v = (Vector) request.getAttribute(MESSAGGI);
		return v != null ? v : new Vector();
	}

	public static void setMessages(HttpServletRequest request, Vector messaggi) {
		request.setAttribute(MESSAGGI, messaggi);
	}

	/** La pagina deve proporre il cambio della password. */
	public static void setChangePwd(HttpServletRequest request) {
		request.setAttribute(CAMBIO_PWD, Boolean.TRUE);
	}

	public static boolean isChangePwd(HttpServletRequest request) {
		return request.getAttribute(CAMBIO_PWD) != null;
	}
}
