/*
 * Keeps objects under random string keys for a limited time and lets each key be redeemed once.
 * getInstance creates one shared instance on first use, and its constructor starts a Cleaner whose
 * timer task periodically drops entries past their expiry. insert stores an object with its
 * insertion time and lifetime, extract removes and returns it, and close stops the timer and
 * empties the table.
 */
package it.pisa.seldelor.util.json;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class InstanceRepository
{

     /**
      * Thirty minutes in milliseconds (30*60*1000 = 1,800,000), the lifetime used by
      * insert(Object).
      */
     public static long DEFAULT_PERSISTENCE=30*60*1000;

	private static final String  myVersion= "09/01/2013";
	private static String myName = "InstanceRepository";


	private static InstanceRepository instance=null;
	
	/**
	 * Prints the version on every call; only the first call constructs the instance and starts its
	 * cleaner timer.
	 */
	public static InstanceRepository getInstance() {
		
		System.out.println(myName + " Version " +  myVersion);
		
		if(instance==null)
			instance=new InstanceRepository();
		
		return instance;
	}
	
	
	private class InstanceElement {
		
		private Object obj;
		private long insertDate;
		private long persistence;
		
		public InstanceElement(Object o,long p)
		{
			obj=o;
			persistence=p;
			insertDate=(new Date()).getTime();
		}
		
		public Object get()
		{
			return obj;
		}
		
		public long getPersistence()
		{
			// Returns the absolute expiry instant, not the lifetime: inserted at 1,000,000 ms with
			// persistence 1,800,000 gives 2,800,000, and the cleaner removes the entry on its
			// first run at or after that.
			return insertDate+persistence;
		}
		
		public String print()
		{
			return obj.getClass().getName()+"\t"+insertDate+"\t"+persistence;
		}
	}
	
	
	private static class Cleaner {
		
		/**
		 * Five minutes between cleaner runs, so an entry can outlive its expiry by up to this
		 * period.
		 */
		private int period=5*60*1000;
		private Timer timer=null;
		final InstanceRepository owner;
		
		private Cleaner(InstanceRepository repository) {
			super();
			owner=repository;
		}
		
		// Periodically removes the elements whose persistence has expired
		static class CleanerTask extends TimerTask
		{
			final Cleaner cleaner;
			
			CleanerTask(Cleaner cleaner)
			{
				super();
				this.cleaner=cleaner;
			}
						
			public void run()
            {
				// Holds the table's own monitor for the whole scan, so Hashtable's synchronized
				// methods called from other threads wait until the scan ends.
				synchronized (cleaner.owner.repository) {
					long now=(new Date()).getTime();
					Enumeration e=cleaner.owner.repository.keys();
					while(e.hasMoreElements())
					{
						String k=(String)e.nextElement();
						InstanceElement ie=(InstanceElement)cleaner.owner.repository.get(k);
						if(ie.getPersistence()<=now)
						{
							cleaner.owner.repository.remove(k);
						}
					}
				}
            }
		}

		public void startExecution()
        {
			timer=new Timer();
			// First run after one period, then every period; new Timer() uses a non-daemon thread
			// that keeps running until stopExecution cancels it.
			timer.scheduleAtFixedRate(new CleanerTask(this),period,period);
        }
        
        public void stopExecution()
        {
        	if(timer!=null)
        		timer.cancel();
        }
	}

	private Hashtable repository;
	private Cleaner cleaner=null;
	private SecureRandom random;
	
	protected InstanceRepository()
	{
		super();
		repository=new Hashtable();
		random = new SecureRandom();
		cleaner=new Cleaner(this);
		cleaner.startExecution();
	}
	
	public String insert(Object obj)
	{
		return insert(obj,DEFAULT_PERSISTENCE);
	}
	
	public synchronized String insert(Object obj, long p)
	{
		String k;
		do {
			// A uniform 130-bit random number written in base 32 gives at most 26 characters
			// (130/5); the loop retries in the rare case that the key is already in use.
			k=new BigInteger(130,random).toString(32);
		} while(repository.containsKey(k));
		repository.put(k,new InstanceElement(obj,p));
		return k;
	}
	
	/**
	 * Removing rather than reading makes each key single-use; returns null for an unknown key or
	 * an entry already purged.
	 */
	public synchronized Object extract(Object k)
	{
		Object o=null;
		InstanceElement ie=(InstanceElement)repository.remove(k);
		if(ie!=null)
		{
			o=ie.get();
		}
		return o;
	}
	
	public boolean containsKey(Object k)
	{
		return repository.containsKey(k);
	}
	
	/**
	 * After close the shared instance stays in place but its timer is cancelled, so entries
	 * inserted later are no longer purged.
	 */
	public synchronized void close()
	{
		if(cleaner!=null)
			cleaner.stopExecution();
		repository.clear();
	}
	
	public void print()
	{
		int i=0;
		Enumeration e=repository.keys();
		while(e.hasMoreElements())
		{
			String k=(String)e.nextElement();
			System.out.println(k+"\t"+((InstanceElement)repository.get(k)).print());
			i++;
		}
		System.out.println(myName + " contains "+i+" elements");
	}
	
	/**
	 * Demo: stores one table, prints the contents, then sleeps an hour, well past the 30-minute
	 * default, before closing.
	 */
	public static void main(String[] args)
    {
		try {
			InstanceRepository ir=InstanceRepository.getInstance();
			Hashtable h=new Hashtable();
			h.put("AAAA","BBBB");
			System.out.println(ir.insert(h));
			ir.print();
			Thread.sleep(60*60*1000);
			ir.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
}
