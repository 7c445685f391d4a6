package it.pisa.seldelor.webhs.thread;

/**
 * A WorkerThread allows the running of a Worker in a separate thread. If
 * no worker is set, this threads runs itself as a worker (subclassing). That 
 * is, the thread subclasser may simply implement related work() method to have
 * that code to be run in a separate thread. 
 * 
 */
public class WorkerThread extends Thread implements Worker {

    private Worker worker = null;
    private Throwable exitException = null; 
    
    /**
     * Constructs a default thread. 
     */
    public WorkerThread() {
    }

    /**
     * Constructs a worker thread delegating the job to worker.
     * @param worker the job to be done by this worker thread
     */
    public WorkerThread(Worker worker) {
        this.worker = worker;
    }
    
    //Thread override
    
    /**
     * Work in a separate thread
     */
    public void run() {
        atStart();
        // With no delegate, the thread's own work() runs, so subclasses only override work().
        if (worker == null) worker = this;
        try {
            worker.work();
        } catch(Throwable ex) {
            exitException = ex;
        }
        atExit();
    }
    
    /**
     * Gets the exit exception 
     */
    public Throwable getExitException() {
        // Null means work() succeeded or has not finished yet; read this after join().
        return exitException;
    }
    
    /**
     * Default work implementation
     * @throws Throwable Allows Exception or Error as work exit reason.
     */
    public void work() throws Throwable {
    }
    
    /**
     * Method executed before work()
     */
    protected void atStart() {
    }
    
    /**
     * Method executed after work()
     */
    protected void atExit() {
    }
    
}
