package it.pisa.seldelor.isas2;

/**
 * Eccezione di uso improprio; gettata quando si tenta di eseguire qualcosa
 * assolutamente vietata dalle regole di gestione del package (per es.
 * cancellare una chiave primaria)
 */
public class ISASMisuseException extends ISASException {

	public ISASMisuseException(String msg) {
		super(msg);
	}

}
