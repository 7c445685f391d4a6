/*
 * Wraps the stub so a caller can send a byte array and a string to the batch service and get back
 * the integer the service puts in its reply. The constructor obtains the stub and points it at an
 * endpoint address, which can be changed later.
 */
package it.pisa.seldelor.batch.soap.stub;

public class BatchSOAPClient {

	
	private BATCHInterface_Impl di = null;
	private BatchServiceInterface port = null;

	private String batchEndPointAddress = "http://...";
	
	
	public BatchSOAPClient(){
   	  di = new BATCHInterface_Impl();
      port = di.getBatchServiceInterfacePort();	
      ((BatchServiceInterface_Stub)port)._setProperty(javax.xml.rpc.Stub.ENDPOINT_ADDRESS_PROPERTY, batchEndPointAddress);
	}

	/**
	 * this() first applies the default address, then setBatchEndPointAddress overrides it on the
	 * same stub.
	 */
	public BatchSOAPClient(String endPointAddress){
		this();
		setBatchEndPointAddress(endPointAddress);
	}

      
    /**
     * Packs the two inputs into a BatchServiceObject with no integerInfo, sends it through
     * doService and returns integerInfo from the object the service sends back.
     */
    public Integer requestBatchRemoteService(byte[] byteObject, String stringInfo) throws Exception {
    	
    	BatchServiceObject object = new BatchServiceObject();
    	object.setByteObject(byteObject);
		object.setStringInfo(stringInfo);
    	object = port.doService(object);
    	return object.getIntegerInfo();
    }


	public String getBatchEndPointAddress() {
		return batchEndPointAddress;
	}


	/**
	 * Updates both the field and the stub property, so the next call goes to the new address.
	 */
	public void setBatchEndPointAddress(String batchEndPointAddress) {
		this.batchEndPointAddress = batchEndPointAddress;
		((BatchServiceInterface_Stub)port)._setProperty(javax.xml.rpc.Stub.ENDPOINT_ADDRESS_PROPERTY, this.batchEndPointAddress);
	}
    
}
