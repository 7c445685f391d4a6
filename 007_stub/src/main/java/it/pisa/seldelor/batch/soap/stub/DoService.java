/*
 * Request wrapper for doService that holds the single BatchServiceObject argument. The stub fills
 * it in, and the serializer registered for the doService type writes it as the body element.
 */
package it.pisa.seldelor.batch.soap.stub;

public class DoService {

    protected BatchServiceObject batchServiceObject_1;
    
    public DoService() {
    	;
    }
    
    public DoService(
    		BatchServiceObject batchServiceObject_1) {
       	this.batchServiceObject_1 = batchServiceObject_1;
        }

	public BatchServiceObject getBatchServiceObject_1() {
		return batchServiceObject_1;
	}

	public void setBatchServiceObject_1(BatchServiceObject batchServiceObject_1) {
		this.batchServiceObject_1 = batchServiceObject_1;
	}

}
