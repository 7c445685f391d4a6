package it.pisa.seldelor.webhs.thread;

/**
 * A Job represents anything can be worked before throwing exceptions. 
 * 
 */
public interface Worker {

    /**
     * Performs the job
     * @throws Throwable the reason for job failure
     */
    public void work() throws Throwable;
    
}
