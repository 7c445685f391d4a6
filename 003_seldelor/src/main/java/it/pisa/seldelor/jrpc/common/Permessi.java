/*
 * Permission checks on ISASRecords for a user. Each check_can_* method throws
 * ISASPermissionDeniedException when the user's matching canI* query returns false. check_permesso
 * dispatches on a single-character code, and a null record skips every check.
 */
package it.pisa.seldelor.jrpc.common;

import it.pisa.seldelor.isas2.ISASMisuseException;
import it.pisa.seldelor.isas2.ISASPermissionDeniedException;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.isas2.ISASUser;

public class Permessi implements PermessiConstants {

	/**
	 * se 'record' e' null non esegue alcun controllo
	 */
	public static void check_can_read(ISASUser user, ISASRecord record) throws ISASMisuseException, ISASPermissionDeniedException {
		// A null user with a non-null record throws NullPointerException.
		if(record != null && !user.canIRead(record))
			throw new ISASPermissionDeniedException("no read permission on this record");
	}

	/**
	 * se 'record' e' null non esegue alcun controllo
	 */
	public static void check_can_write(ISASUser user, ISASRecord record) throws ISASMisuseException, ISASPermissionDeniedException {
		if(record != null && !user.canIWrite(record))
			throw new ISASPermissionDeniedException("no write permission on this record");
	}

	/**
	 * se 'record' e' null non esegue alcun controllo
	 */
	public static void check_can_delete(ISASUser user, ISASRecord record) throws ISASMisuseException, ISASPermissionDeniedException {
		if(record != null && !user.canIDelete(record))
			throw new ISASPermissionDeniedException("no delete permission on this record");
	}


	public static void check_permesso(ISASUser user, ISASRecord record, char rwd) throws ISASMisuseException, ISASPermissionDeniedException {
		switch(rwd) {
			case PERMISSION_READ: check_can_read(user, record); break;
			case PERMISSION_WRITE: check_can_write(user, record); break;
			// Any code other than 'R' or 'W', including 'D' or an unexpected character such as
			// 'x', is checked as delete.
			default: check_can_delete(user, record); break;
		}
	}

}
