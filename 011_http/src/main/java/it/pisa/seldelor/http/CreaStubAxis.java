package it.pisa.seldelor.http;

import org.apache.axis.wsdl.WSDL2Java;

public final class CreaStubAxis {

	/**
	 * Private constructor to stop instantiating this class.
	 */
	private CreaStubAxis() {
	}

	/**
	 * Generates server-side Axis classes from the WSDL into src, mapping its namespace to package
	 * it.pisa.seldelor.patenteWS; paths are relative to the working directory.
	 */
	public static void main(String[] args) {
		String[] myArgs = {"--server-side", "-v",
			"--NStoPkg", "https://www.ilportaledellautomobilista.it/PrenotaPatente-ws/services/acquisizioneCMLSecondaFase=it.pisa.seldelor.patenteWS",
			"-o", "src",
			"WebContent/wsdl/mctc/acquisizioneCMLSecondaFase.wsdl"};
		WSDL2Java.main(myArgs);
	}
}
