/*
 * Defines an application exception that carries an error code, ERRORE_IRREVERSIBILE (-1) or
 * ERRORE_REVERSIBILE (1), and optionally an ISASRecord attached after construction. Constructors
 * given an explicit code keep it; all others set the reversible code.
 */
package it.pisa.seldelor.exception;

import it.pisa.seldelor.isas2.ISASRecord;

public class CariException extends Exception {

    public static final int ERRORE_IRREVERSIBILE=-1;
    public static final int ERRORE_REVERSIBILE=1;    
    /**
     * Every constructor assigns errCode, so this initial value is always overwritten.
     */
    private int errCode=ERRORE_IRREVERSIBILE;
    /**
     * Held here and also passed to Exception, so Throwable.getCause() returns it.
     */
    private Throwable cause=null;
    /**
     * Stays null unless setISASRecord is called; no constructor sets it.
     */
    private ISASRecord isasRecord=null;
   
    public int getErrorCode()
    {
            return errCode;
    }

    public void setISASRecord(ISASRecord r)
    {
    	isasRecord=r;
    }
    
    public ISASRecord getISASRecord()
    {
    	return isasRecord;
    }
    
    public CariException(String message,int errCode,Throwable cause){
    	super(message,cause);
    	this.cause=cause;
    	this.errCode=errCode;
    }

    public CariException(String message,int errCode){
    	super(message);
    	this.errCode=errCode;
    }

    public CariException(String message,Throwable cause){
    	super(message,cause);
    	this.cause=cause;
    	errCode=ERRORE_REVERSIBILE;
    }

    public CariException(Throwable cause){
    	super(null,cause);
    	this.cause=cause;
    	errCode=ERRORE_REVERSIBILE;
    }
    
    public CariException(String message){
    	super(message);
    	errCode=ERRORE_REVERSIBILE;
    }
    
}
