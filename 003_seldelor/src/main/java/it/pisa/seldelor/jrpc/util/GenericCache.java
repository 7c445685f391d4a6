package it.pisa.seldelor.jrpc.util;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Bounded pool of reusable elements; subclasses supply createElement and destroyElement. List
 * access is synchronized on the instance.
 */
public class GenericCache
{
  private final int max_size;
  private final LinkedList list = new LinkedList();
  
  
  public GenericCache()
  {
    this(10);
  }
  
  public GenericCache(int max_size)
  {
    this.max_size = max_size;
  }
  
  
  /**
   * Estrae dalla pila un elemento qualsiasi o lo crea
   * richiamando [createElement()].
   */
  protected synchronized Object reserveElement() throws Exception
  {
    if (list.isEmpty())
    {
      return createElement();
    }
    else
    {
      // The most recently released element comes out first.
      return list.removeFirst();
    }
  }
  
  /**
   * Re-inserisce un elemento nella pila.
   * Qualora la pila abbia raggiunto la massima dimensione
   * viene eliminato l'ultimo elemento (meno utilizzato),
   * richiamando, se opportuno, [destroyElement()].
   */
  protected synchronized void releaseElement(Object element)
  {
    int n = list.size();
    // Evicting before adding keeps the size at most max_size when max_size is positive.
    if (n >= max_size)
    {
      try
      {
        destroyElement(list.removeLast());
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    
    list.addFirst(element);
  }
  
  /** Rilascia tutti gli elementi correntemente in cache. */
  public synchronized void destroy()
  {
    Iterator iter = list.iterator();
    while (iter.hasNext())
    {
      try
      {
        // A failing element is printed and skipped, so the rest are still destroyed.
        destroyElement(iter.next());
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    list.clear();
  }
  
  
  /** Rispettivamente crea e distrugge un elemento di tipo Object. */
  protected Object createElement() throws Exception
  {
    // With this default, reserveElement returns null on an empty pool.
    return null;
  }
  
  protected void destroyElement(Object element) throws Exception
  {
  }
}
