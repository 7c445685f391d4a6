package it.pisa.seldelor.exception;

import it.pisa.seldelor.dbinterf2.DBRecordChangedException;
import it.pisa.seldelor.isas2.ISASPermissionDeniedException;

public class ExceptionManager {
   
	/***************************************************************************
	 * Methodo "manageException" effettuare dei controlli su un generico oggetto
	 * passato alla funzione e restituendo una exception personalizzata.
	 * In questo modo si elimina per il developer l'incombenza di un controllo sul tipo di eccezione
	 * @param expt
	 * @throws CariException
	 ***************************************************************************/
    public static void manageException(Object expt) throws CariException
	{
		// Checks run in this order and the first match throws. Any other object, including null,
		// falls through and the method returns without throwing.
		if (expt instanceof DBRecordChangedException) 
			throw new CariException("Operazione non riuscita!\nRecord precedentemente modificato!",CariException.ERRORE_IRREVERSIBILE);	
		if (expt instanceof ISASPermissionDeniedException) 
			throw new CariException("Operazione non riuscita!\nPermessi insufficienti!",CariException.ERRORE_IRREVERSIBILE);	
                if (expt instanceof java.sql.SQLException) 
                        throw new CariException("Operazione non riuscita!\nErrore SQL!",CariException.ERRORE_IRREVERSIBILE);	
                // The only mapped case marked reversible.
                if (expt instanceof java.io.FileNotFoundException) 
                        throw new CariException("Operazione non riuscita!\nFile non trovato!",CariException.ERRORE_REVERSIBILE);	
		// An existing CariException is rethrown unchanged, keeping its own message and code.
		if (expt instanceof CariException) throw (CariException)expt;
	}
}
