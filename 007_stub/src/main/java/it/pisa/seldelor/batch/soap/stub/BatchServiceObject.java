/*
 * Data carrier sent to and returned by doService: a byte array, an Integer and a String, read and
 * written by BatchServiceObject_LiteralSerializer through its getters and setters.
 */
package it.pisa.seldelor.batch.soap.stub;

public class BatchServiceObject {

    /**
     * The constructor and setters store references as given without copying or checking them, so
     * later changes a caller makes to the array show through this object.
     */
    protected byte[] byteObject;
    protected Integer integerInfo;
    protected String stringInfo;
    
    public BatchServiceObject() {
    	;
    }
    
    public BatchServiceObject(
    		byte[] byteObject,  		
	    	Integer integerInfo,    	
	    	String stringInfo) {
       	this.byteObject = byteObject;
       	this.integerInfo = integerInfo;
       	this.stringInfo = stringInfo;
        }
    
    public byte[] getByteObject() {
		return byteObject;
	}
	public void setByteObject(byte[] byteObject) {
		this.byteObject = byteObject;
	}
	public Integer getIntegerInfo() {
		return integerInfo;
	}
	public void setIntegerInfo(Integer integerInfo) {
		this.integerInfo = integerInfo;
	}
	public String getStringInfo() {
		return stringInfo;
	}
	public void setStringInfo(String stringInfo) {
		this.stringInfo = stringInfo;
	}
}
