package it.seldelor.app.common.connection;

import it.pisa.seldelor.gprs2.GprsClassMother;

/** EJB di connessione dell'applicazione: appName e' la procedura ISAS con cui gli utenti accedono. */
public class GenericConnectionEJB extends GprsClassMother {

	public static final String appName = "WEBHS";
}
