/*
 * Keeps a focused control visible inside a scrolled main panel. When a component gains focus, the
 * listener first selects the tab that holds it in the nearest enclosing JTabbedPane. It then adds
 * up the component's offsets through its containers and scrolls the shared viewport if the
 * component lies outside the visible area.
 */
package it.pisa.seldelor.swing2.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;

class CariFocus extends FocusAdapter
{
	private JPanel JPanelMain=null;
	private JScrollPane JScrollPane=null;
	
	public CariFocus(JPanel MainPanel,JScrollPane ScrollPane)
	{
		JPanelMain=MainPanel;
		JScrollPane=ScrollPane;
	}
	
	@Override
	public void focusGained(FocusEvent e)
	{
		int k=0;
		int plusx=0,plusy=0;
		
		Object o = e.getSource();
		SelectTabPanel((Component) o);
		Component c=(Component) o;
		Rectangle r=c.getBounds();
		int w=r.width;
		int h=r.height;
		// somma gli spostamenti dei contenitori fino al figlio diretto del pannello principale
		while(c.getParent()!=null && c.getParent()!=JPanelMain && k<80)
		{
			Rectangle r1=c.getBounds();
			plusx+=r1.x;
			plusy+=r1.y;
			c=c.getParent();
			k++;
		}
		// Here c is the direct child of JPanelMain. Its own x,y plus the summed offsets of the
		// nested components give the focused component's position in panel coordinates.
		r=c.getBounds();
		JViewport view = JScrollPane.getViewport();
    	Rectangle rv=view.getViewRect();
    	// Both corners must be visible. For example, a component at 300,500 with a 0,0,400,400
    	// view rect fails the check, so the view moves to 290,490.
    	if(!rv.contains((r.x+plusx),(r.y+plusy)) || !rv.contains((r.x+w+plusx),(r.y+h+plusy)))
    	{	
    		view.setViewPosition(new Point(r.x+plusx-10, r.y+plusy-10));
    		JPanelMain.revalidate();
    		JPanelMain.repaint();
    	}
	}
	
	/**
	 * Recurses up the parent chain and stops at the first JTabbedPane found, so only the innermost
	 * tabbed pane changes its selected tab.
	 */
	private void SelectTabPanel(Component mycomponent)
	{
		Container mycontainer=mycomponent.getParent();
		if(mycontainer==null) return;
		if(mycontainer instanceof JTabbedPane==false)
		{
			SelectTabPanel(mycontainer);
		}
		else
		{
			int i=((JTabbedPane)mycontainer).indexOfComponent(mycomponent);
			((JTabbedPane)mycontainer).setSelectedIndex(i);
		}
	}
}
