/*
 * Makes an internal frame behave as a modal dialog. setModal puts the frame inside a transparent
 * panel on the root pane's modal layer, where empty mouse listeners swallow clicks meant for the
 * components underneath, and then shows the frame. Showing it runs startModal, which blocks the
 * caller until the frame is hidden. On the event dispatch thread it dispatches events itself so
 * the interface keeps responding; on other threads it waits on the frame's monitor, which
 * stopModal wakes. dispose hides the frame, which ends that loop, and removes the covering panel.
 */
package it.pisa.seldelor.swing2.container;

import it.pisa.seldelor.profile2.profile;
import it.pisa.seldelor.swing2.util.ErrorHelper;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Estende una Jinternalframe per gestirla in modo modale.
 */
public class CariModalInternalFrame extends JInternalFrame { 
  JPanel glass = new JPanel(null); 
  JRootPane rootPanel = null;
  
  /**
  * Rende la finestra modale
  * @param desktop JDesktopPane
  */
  public void setModal(JDesktopPane desktop){
	rootPanel = desktop.getRootPane();
	setModal(rootPanel);
  }
  /**
   * Rende la finestra modale
   * @param jIFParent finestra interna padre
   */
  
  public void setModal(JInternalFrame jIFParent){
	rootPanel = getRootPanel(jIFParent);
	setModal(rootPanel);
  }  
 
	/**
	 * Rende la finestra modale
	 * @param rootPanel RootPanel della finestra modale.
	 */
  public void setModal(JRootPane rootPanel){ 
    glass.setOpaque(false); 
    // intercetta gli eventi del mouse per bloccare i componenti sottostanti
    MouseInputAdapter adapter = new MouseInputAdapter() {}; 
    glass.addMouseListener(adapter); 
    glass.addMouseMotionListener(adapter); 
    // The bounds are read before the frame is moved into the null-layout panel and reapplied
    // afterwards, so it keeps its size and position there.
    Rectangle rect = this.getBounds(); 
    JLayeredPane layer = rootPanel.getLayeredPane(); 
    glass.setSize(layer.getSize()); 
    glass.add(this); 
    this.setBounds(rect); 
    // MODAL_LAYER sits above the default and palette layers, so the covering panel intercepts
    // input for everything beneath it.
    layer.add(glass, JLayeredPane.MODAL_LAYER, 0); 
    glass.setVisible(true); 
    setModalVisible(true); 
  }
  
  /**
   * Visualizza la finestra in modalità modale
   * @param value boolean
   */
  public void setModalVisible(boolean value){
  	super.setVisible(value);
	try{
		this.setSelected(value);
	}catch(PropertyVetoException p){
		// non faccio nulla
	}
  	if (value==true)
  		startModal();
  	else
  		stopModal();
  
  }
  public void dispose(){ 
  	super.dispose(); 
  	setModalVisible(false);
  	glass.setVisible(false); 
  	if (glass.getParent()!=null)
  		glass.getParent().remove(glass);
    
  } 

  private synchronized void startModal(){
	ErrorHelper.addError();
  	try  {
      if(SwingUtilities.isEventDispatchThread()) {
         EventQueue theQueue = getToolkit().getSystemEventQueue();
         // The loop ends only once the frame is hidden, through setModalVisible(false) or dispose.
         while(isVisible()) {
            AWTEvent event = theQueue.getNextEvent();
            Object source = event.getSource();
            // ActiveEvent instances dispatch themselves; other events are routed to their source
            // component or menu component.
            if (event instanceof ActiveEvent) {
               ((ActiveEvent)event).dispatch();
            } else if (source instanceof Component) {
               ((Component)source).dispatchEvent(event);
            } else if (source instanceof MenuComponent) {
               ((MenuComponent)source).dispatchEvent(event);
            } else {
               System.err.println("Unable to dispatch: " + event);
            }
         }
      } else {
         while (isVisible()) {
            // wait releases the monitor, so the synchronized stopModal can run and call notifyAll.
            wait();
         }
      }
  	}  catch (InterruptedException ignored) {}
	finally{
		ErrorHelper.removeError();
	}
  }

  private synchronized void stopModal(){
  	notifyAll();
  }
  
  private JRootPane getRootPanel(JInternalFrame jIFParent){
  	if (jIFParent.getDesktopPane()!=null){
		return jIFParent.getDesktopPane().getRootPane();
  	}else{
		// With no desktop pane, the parent's parent is cast to JLayeredPane; any other container
		// type fails the cast.
		return ((JLayeredPane)jIFParent.getParent().getParent()).getRootPane();
   }
  }
  
  public void debugMessage(String m){
	  // Prints only when the profile parameter "debug" equals "SI".
	  if ((profile.getParameter("debug")!=null)&&(profile.getParameter("debug").equals("SI"))){
			System.out.println(m);
	  }
  }
}
