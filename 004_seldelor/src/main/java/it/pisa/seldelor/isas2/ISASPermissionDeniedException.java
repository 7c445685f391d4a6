package it.pisa.seldelor.isas2;

/**
 * Eccezione di permesso negato; gettata quando si richiede un accesso ad
 * oggetti che in base al gioco di UID, GID e MASK non sono accessibili
 */
public class ISASPermissionDeniedException extends ISASException {

	public ISASPermissionDeniedException(String msg) {
		super(msg);
	}
}
