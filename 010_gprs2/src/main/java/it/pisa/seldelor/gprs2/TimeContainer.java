package it.pisa.seldelor.gprs2;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * "Contenitore" con un timer di invalidamento.
 *
 */
public class TimeContainer implements Serializable {
	private int maxSize;
	private long gap;
	private Hashtable htContainer;

	private class TimeContainerElement implements Serializable {
		Object object;
		Date lastTimeUsed;

		public TimeContainerElement(Object o) {
			this.object = o;
			this.lastTimeUsed = new Date();
		}

		public Date getLastTimeUsed() {
			return this.lastTimeUsed;
		}

		public void resetLastTimeUsed() {
			this.lastTimeUsed = new Date();
		}

		public Object get() {
			return this.object;
		}
	}

	/**
	 * Inizializzazione con valori di default (10 oggetti max, L.R.U. dopo 60
	 * minuti).
	 */
	public TimeContainer() {
		this.init(10, 60);
		this.htContainer = new Hashtable();
	}

	/**
	 * @param max max numero di elementi contenuti alla volta.
	 * @param gap oltre questo gap di tempo (in minuti) l'oggetto non e' piu'
	 * valido.
	 */
	public TimeContainer(int max, int gap) {
		this.init(max, gap);
		this.htContainer = new Hashtable();
	}

	/**
	 * @param max identico a quanto spiegato nel costruttore.
	 * @param gap vedi sopra.
	 */
	public synchronized void init(int max, int gap) {
		this.maxSize = max;
		this.gap = gap * 60000;
	}

	/**
	 * Estrae l'elemento contenuto oppure null se non esistente.
	 *
	 * @param key identificativo dell'elemento di cui si vuole l'oggetto.
	 * @return oggetto identificato dalla chiave.
	 */
	public synchronized Object get(String key)
	{
		TimeContainerElement theTce = (TimeContainerElement)this.htContainer.get(key);
		if (theTce == null)
			return null;
		else if ((new Date().getTime() - theTce.getLastTimeUsed().getTime()) >= this.gap) {
			this.htContainer.remove(key);
			return null;
		}
		else {
			theTce.resetLastTimeUsed();
			return theTce.get();
		}
	}

	/**
	 * Inserisce un oggetto nel contenitore impostandone la chiave.
	 *
	 * @param key identificativo per il nuovo oggetto.
	 * @param obj oggetto Object da contenere.
	 */
	public synchronized void put(String key, Object obj)
	{
		if (!this.htContainer.containsKey(key) && this.htContainer.size() >= this.maxSize) {
			this.removeLRU();
			if (this.htContainer.size() >= this.maxSize)
				this.removeOldest();
		}

		this.htContainer.put(key, new TimeContainerElement(obj));
	}

	/**
	 * Rimuove l'oggetto usato meno di recente.
	 */
	private void removeOldest() {
		String oldestKey = null;
		long oldestTime = Long.MAX_VALUE;
		Enumeration keyEnum = this.htContainer.keys();
		while (keyEnum.hasMoreElements()) {
			String k = (String) keyEnum.nextElement();
			long t = ((TimeContainerElement)this.htContainer.get(k)).getLastTimeUsed().getTime();
			if (t < oldestTime) {
				oldestTime = t;
				oldestKey = k;
			}
		}
		if (oldestKey != null)
			this.htContainer.remove(oldestKey);
	}

	/**
	 * Rimuove tutti gli oggetti piu' vecchi di <em>gap</em>.
	 */
	private void removeLRU() {
		String key = null;
		Date currentTime = new Date();
		Enumeration keyEnum = this.htContainer.keys();
		while (keyEnum.hasMoreElements()) {
			key = (String) keyEnum.nextElement();
			TimeContainerElement theTce = (TimeContainerElement)this.htContainer.get(key);
			if ((currentTime.getTime() - theTce.getLastTimeUsed().getTime()) >= this.gap)
				this.htContainer.remove(key);
		}
	}
}
