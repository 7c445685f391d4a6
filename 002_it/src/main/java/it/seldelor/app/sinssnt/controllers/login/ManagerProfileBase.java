package it.seldelor.app.sinssnt.controllers.login;

import it.seldelor.util.SeldelorSessionManager;

/** Dati dell'operatore che stanno nel profilo della sessione. */
public class ManagerProfileBase {

	/** Il codice del presidio (sede) dell'operatore: la voce presidio_operatore del profilo. */
	public static String getPresidioOperatore(SeldelorSessionManager profilo) {
		return profilo.getStringFromProfile("presidio_operatore");
	}

	/** La descrizione della sede dell'operatore: la voce des_sede_operatore del profilo. */
	public static String getOperatoreDescrizioneSede(SeldelorSessionManager profilo) {
		return profilo.getStringFromProfile("des_sede_operatore");
	}
}
