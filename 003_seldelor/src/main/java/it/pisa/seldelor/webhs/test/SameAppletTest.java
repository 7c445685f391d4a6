package it.pisa.seldelor.webhs.test;

import it.pisa.seldelor.profile2.profile;
import it.pisa.seldelor.webhs.launcher.WEBHS;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.JApplet;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * WEBHS APPLET
 * A test applet that opens web handler internal frames inside a desktop frame
 * from its "Document" menu.
 *
 */
public class SameAppletTest extends JApplet implements ActionListener {

     /**
     * Eclipse: Serial UID
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Both stay null until initGUI() has run on the event-dispatching thread.
     */
    JDesktopPane desktop;
    JFrame frame;

    /**
     * Default constructor
     */
    public SameAppletTest(){
    }
    

	// Applet method override

	/**
	 * Registers the applet in the profile and schedules the creation of the GUI.
	 */
	@Override
	public void init() {
		
		// The profile entries are stored before the GUI is scheduled, so they are set before any
		// menu action can run.
		profile.putAppletContext(this);
		profile.putParameter("Applet",this);
		
		//Schedule a job for the event-dispatching thread:
		//creating and showing this application's GUI.
		try {
			// invokeLater returns at once, so initGUI() runs after init() has returned.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					initGUI();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
    /**
     * Create the GUI and show it.  For thread safety,
     * this method should be invoked from the
     * event-dispatching thread.
     */
    private void initGUI() {
        //Create and set up the desktop.
        desktop = new JDesktopPane();
        // pack() at line 87 uses this preferred size, so the frame opens at 800x600 plus the menu
        // bar.
        desktop.setPreferredSize(new Dimension(800, 600));
        desktop.setVisible(true);

        //Create and set up the frame.
        frame = new JFrame();
        // Internal frames added in createFrame() go into this desktop, which fills the whole
        // frame.
        frame.setContentPane(desktop);
        
        frame.setJMenuBar(createJMenuBar());
        // pack() runs before setVisible() so the frame is already sized when it appears.
        frame.pack();
        frame.setVisible(true);
    }

    /** Creates a menu bar for the applet. */
    private JMenuBar createJMenuBar() {
        //Create the menu bar.
        JMenuBar menuBar = new JMenuBar();
        
        JMenu menu;
        JMenuItem menuItem;

        //Build the first menu.
        menu = new JMenu("Document");
        menu.setMnemonic(KeyEvent.VK_D);
        menuBar.add(menu);
        
        //a group of JMenuItems
        menuItem = new JMenuItem("New");
        menuItem.setMnemonic(KeyEvent.VK_N);
        // Ctrl+N and Ctrl+Q fire the items without opening the menu; the action command strings
        // are what actionPerformed() compares.
        menuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_N, ActionEvent.CTRL_MASK));
        menuItem.setActionCommand("new");
        menuItem.addActionListener(this);
        
        
        
        menu.add(menuItem);

        //a new JMenuItem
        menuItem = new JMenuItem("Quit");
        menuItem.setMnemonic(KeyEvent.VK_Q);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(
                KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
        menuItem.setActionCommand("quit");
        menuItem.addActionListener(this);
        menu.add(menuItem);
        
        //Return the completed menu bar
        return menuBar;
    }
    
    //Counter used to build a new ACCERTAMENTO_ID for each frame.
    private static int count = 0;
    private void createFrame() {
        String insert_url = "http://203.0.113.10:8087/webhs/insert";
        String applet_url = "http://203.0.113.10:8087/webhs/applet/applet.jsp";
		 
		Hashtable table = new Hashtable();
		// Pre-increment makes the first ID "ML_1_2008", then "ML_2_2008". The counter is static,
		// so it is shared by every instance in the JVM.
		table.put("ACCERTAMENTO_ID",new StringBuffer("ML_").append(++count).append("_2008").toString());
		table.put("procedure_name","INVA");
		table.put("username","ADMIN");
		table.put("password","CHANGE_ME");
		 
		JInternalFrame webhs = WEBHS.open_internal_frame(insert_url,applet_url,table);
		// Removing first, then adding, puts the frame back as the newest child of the desktop.
		desktop.remove(webhs);
		desktop.add(webhs);
        
    }

    //Quits the application.
    private void quit() {
        // Ends the whole JVM, not only this frame.
        System.exit(0);
    }
    
    //Listens to the menus.
    public void actionPerformed(ActionEvent e) {
       // Any command other than "new", including null, quits.
       if ("new".equals(e.getActionCommand())) { 
           createFrame();
       } else { //quit
           quit();
       }
    }

}
