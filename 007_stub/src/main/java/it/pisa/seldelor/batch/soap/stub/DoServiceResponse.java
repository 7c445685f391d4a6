/*
 * Reply wrapper for doService. After the doServiceResponse element is deserialised, the stub reads
 * the returned BatchServiceObject from result.
 */
package it.pisa.seldelor.batch.soap.stub;

public class DoServiceResponse {

    protected BatchServiceObject result;
    
    public DoServiceResponse() {
    	;
    }
    
    public DoServiceResponse(
    		BatchServiceObject result) {
       	this.result = result;
        }

	public BatchServiceObject getResult() {
		return result;
	}

	public void setResult(BatchServiceObject result) {
		this.result = result;
	}
}
