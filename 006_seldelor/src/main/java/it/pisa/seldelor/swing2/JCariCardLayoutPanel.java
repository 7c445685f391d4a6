package it.pisa.seldelor.swing2;

import it.pisa.seldelor.util.ClassUtil;

import java.awt.CardLayout;
import java.awt.Container;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

/**
* JCariCardLayoutPanel: 
* questo oggetto mi consente di istanziare ad esecuzione un oggeto JPanel e di rediseni\°gnare la sua 
* propriet\ê visibile nel corretto container.
* il corretto container \ë un JInternalFrame contenuto in MDI.
*
* chiamate ai metodi
* public boolean isIstanziato (String mn) //se true l'oggetto mn \ë gia' istanziato (caricato)
*
* public Object invocaMetodo (String mn, String metodo, Object []params) //invoca il metodo indicato
* 
* public void aggiungi (String mn, String panel) //metodo per l'aggiunta del panel e la sua visualizzazione
*
* public void visualizzaPannello (String mn) // rende visibile il panel 
*
* public void chiudi () //chiude la form. 
*/
public class JCariCardLayoutPanel extends JPanel
{
    /**
     * Maps each name to its panel. The same name is the CardLayout constraint that
     * visualizzaPannello uses.
     */
    private Hashtable htPannelli = new java.util.Hashtable ();

    public JCariCardLayoutPanel ()
    {
    	CardLayout cardLayout1 = new CardLayout();
    	setLayout(cardLayout1);
    }

    //consente di definire se l'oggetto jpanel di nome mn \ë gia' istanziato (caricato)
    //ogni qual volta verr\´ chiamato il metodo aggiungi lo istanzier\´
    public boolean isIstanziato (String mn)
    {
	    return (htPannelli.containsKey (mn));
    }
    //aggiunge un oggetto all'Hashtable
    public void aggiungiObjInHash(String mn, JCariJPanel panelObj)
	{
	      try
	      {
    		  // A second panel under a name already registered is dropped without notice and is
    		  // not added.
    		  if (!isIstanziato (mn)) 
    		  {
    		      htPannelli.put (mn, panelObj);
    		      panelObj.setPadre (this);
    		      //aggiunge un jpanel al cardlayout(container)
    		      add(panelObj, mn);
    		  }
	      }
	      catch (Exception e)
	      {
  		        System.out.println ("JCariCardLayoutPanel.aggiungiObjInHash("+mn+"): "+e);
	      }
	}
    public void aggiungi (String mn, String panel)
    {
	    try
	    {
    		  if (!isIstanziato (mn)) 
    		  {
		
    		      // The class must be a JCariJPanel with a public no-argument constructor.
    		      // Failures are printed, not thrown, and nothing is added.
    		      Class panelClass = Class.forName (panel);
    		      JCariJPanel panelObj = (JCariJPanel) (panelClass).newInstance ();
    		      htPannelli.put (mn, panelObj);
    		      panelObj.setPadre (this);
    		      //aggiunge un jpanel al cardlayout(container)
    		      add(panelObj, mn);
    		      
    		  }
    		  // This also runs when the name was already registered, so aggiungi also works to
    		  // show an existing panel.
    		  visualizzaPannello (mn);
    		  repaint();  //aggiorna il container
	    }
	    catch (Exception e)
	    {
    		    System.out.println ("JCariCardLayoutPanel.aggiungi("+mn+"): "+e);
	    }
    }
   

    //recupera l'oggetto registrato con il nome mn e su di lui richiama il metodo indicato
    public Object invocaMetodo (String mn, String metodo, Object []params)
    {
       Object r = null;
    	try
        {
	       // A null or empty method name, an unknown mn and a failed call all return null.
	       if (!(metodo == null) && !metodo.equals (""))
		   {
		        Object o = htPannelli.get(mn);
    		    r = invocaMetodoObj(o, metodo, params);
		   }
		   return r;
        }
        catch (Exception ex)
        {
             System.out.println ("JCariCardLayoutPanel.invocaMetodo("+mn+","+metodo+"): "+ex);
             return null;
        }
    }
    
    public Object invocaMetodoObj (Object o, String metodo, Object []params)
    {
    	Object r = null;
    	Method[] objmet;
    	int i;
    	try
        {
    	   // With null params, the first public method of that name in getMethods order is called
    	   // with no arguments. That order is not defined, so overloads with the same name are
    	   // ambiguous here.
    	   if(params==null){
    	       objmet = o.getClass().getMethods();
    	       for(i=0;i < objmet.length;i++){
    	    	   if(objmet[i].getName().equals(metodo)){
    	    	      r = objmet[i].invoke(o,null);
    	    	      break;
    	    	   }
    	       } 
    	   }else{
    	      Class[] types = ClassUtil.getTypes(params);
    	      // getMethod needs the declared parameter types to equal exactly the types computed
    	      // from params.
    	      Method m = o.getClass().getMethod(metodo,types);
       	      r = m.invoke (o,params);
     	   }
           return r;
        }
        catch (Exception ex)
        {
             System.out.println ("JCariCardLayoutPanel.invocaMetodo("+o+","+metodo+"): "+ex);
             return null;
        }
    }

    
    //consente di rendere visibile il pannello associato all'url mn
    public void visualizzaPannello (String mn)
    {  
        ((CardLayout)getLayout()).show(this, mn);
    }

    //restituisce l'oggetto JinternalFrame (MDI) sul quale \ë stato posizionato il JPanel
    //che ha richiamato il metodo getForm
    public Container getForm (Container c)
    { Container cont = c.getParent ();
      // Only a direct subclass of JInternalFrame matches. If none is found up the chain, getParent
      // eventually returns null and this line throws.
      if (!cont.getClass().getSuperclass().getName().equals("javax.swing.JInternalFrame"))
          return getForm(cont);
      else
       return cont;
    }
    public Container getFormJFrame (Container c)
    { Container cont = c.getParent ();
      if (!cont.getClass().getSuperclass().getName().equals("javax.swing.JFrame"))
          return getFormJFrame(cont);
      else
       return cont;
    }

    //rimuove i pannelli e chiama il metodo myDispose
    //del JinternalFrame che lo contiene
    public void chiudi ()
    {
        JInternalFrame Form = (JInternalFrame) getForm(this);
        htPannelli.clear();
        this.removeAll();  
       	// myDispose must be a public method taking no arguments. If it is missing, the error is
       	// printed after the panels have already been removed.
       	invocaMetodoObj(Form,"myDispose",null);
        
    }
    //come chiudi, ma per il JFrame che lo contiene
    public void chiudiJFrame ()
    {
         JFrame Form = (JFrame) getFormJFrame(this);
         htPannelli.clear();
         this.removeAll();  
        	invocaMetodoObj(Form,"myDispose",null);
        
      
    }
}
