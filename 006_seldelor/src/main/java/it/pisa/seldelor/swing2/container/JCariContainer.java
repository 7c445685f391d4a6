/*
 * Builds an internal-frame shell that lays out a desktop pane with optional button bars and an
 * info status bar, then creates, caches, shows and closes named child internal frames inside that
 * desktop. Child frames are built by reflection from their name and kept in a table keyed by that
 * name, or by the name plus "_2" for a second instance that is rebuilt on every show. The
 * container drives them through reflective calls to their saveDati, loadDati, loadDati2nd and
 * setInfo methods. A typical switch saves the last shown frame, shows or builds the next one,
 * loads its data on first display, sets its info and copies its title onto this container. Button
 * panels are described by hashtables, built into JPanelPulsanti panels and later found by their
 * text to enable, recolor or re-image them; info rows and their numeric state are delegated to a
 * JPanelInfo.
 */
package it.pisa.seldelor.swing2.container;

import com.borland.jbcl.layout.VerticalFlowLayout;

import it.pisa.seldelor.profile2.profile;
import it.pisa.seldelor.swing2.cariImageIcon;
import it.pisa.seldelor.util.ClassUtil;
import it.pisa.seldelor.util.ISASUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class JCariContainer extends CariModalInternalFrame
{
    /**
     * Row states read from the "stato" entry of an info row. WAIT is the default when a row
     * carries none, and getStatoLivello returns -1, which matches none of these, when the row or
     * entry is missing.
     */
    private final int WAIT = 0;
    private final int INSERT = 1;
    private final int UPDATE_DELETE = 2;
    private final int CONSULTA = 3;
    private final int VERIFICA = 4;

    /**
     * Frames built so far, keyed by frame name for first instances and by name plus "_2" for
     * second instances. A key stays only until its frame is closed, so isFrameEsistente doubles as
     * the "already built" test.
     */
    private Hashtable     h_jFrame = new Hashtable();
    /**
     * Key of the most recently shown frame, with the "_2" suffix for second instances, used by
     * saveDatiLastJFrame to save before switching; cleared when that frame or all frames are
     * closed.
     */
    private String        lastJFrame = null;

    /**
     * Every child frame is added to this desktop, which takes the Center slot of the content pane.
     */
    JDesktopPane desktop = new JDesktopPane();

    JScrollPane scrollPulsantiVert = new JScrollPane();
    JPanel panelPulsantiVert = new JPanel();

    JScrollPane scrollPulsantiHoriz = new JScrollPane();
    JPanel panelPulsantiHoriz = new JPanel();

    /**
     * Holds the info scroll pane in its Center and, when a vertical side is set, the general
     * button panel on that same side.
     */
    JPanel statusBar = new JPanel();
    JScrollPane scrollInfo = new JScrollPane();
    JPanelInfo jPInfo = new JPanelInfo(this);
    JScrollPane scrollPulsantiGen = new JScrollPane();
    JPanel panelPulsantiGen = new JPanel();

    VerticalFlowLayout vertFlowLayout1 = new VerticalFlowLayout();
    VerticalFlowLayout vertFlowLayout2 = new VerticalFlowLayout();
    VerticalFlowLayout vertFlowLayout3 = new VerticalFlowLayout();
    BorderLayout borderLayout1 = new BorderLayout();
    Border border3;

    /**
     * Default layout: vertical buttons on the East, no horizontal button bar, status bar at the
     * South.
     */
    public JCariContainer()
    {
        this("East", null, "South");
    }

    public JCariContainer(String posPulsantiVert, String posPulsantiHoriz, String posStatusBar)
    {
        // Any exception from building or placing the components is printed and swallowed, so the
        // object is still returned, possibly with a partial layout.
        try
        {
            this.jbInit();

            this.disponiCompo(posPulsantiVert, posPulsantiHoriz, posStatusBar);

            this.setSize(400, 300);
            super.setVisible(true);
        }
        catch(Exception e)
        {
            System.out.println("SINS_AS: JCariContainer - eccez=["+e+"]");
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        border3 = BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(148, 145, 140),new Color(103, 101, 98));

        this.setIconifiable(true);
        this.setMaximizable(true);
        this.setResizable(true);

        this.setMinimumSize(new Dimension(400, 300));
        this.setPreferredSize(new Dimension(400, 300));

        desktop.setBackground(Color.white);

        panelPulsantiVert.setBackground(new Color(185, 185, 185));

        panelPulsantiHoriz.setBackground(new Color(185,185,185));

        panelPulsantiGen.setBackground(new Color(192, 192, 192));

        // Same 160-pixel width as scrollPulsantiGen, which is placed on the same side inside the
        // status bar.
        scrollPulsantiVert.setMinimumSize(new Dimension(160, 10));
        scrollPulsantiVert.setPreferredSize(new Dimension(160, 10));
        scrollPulsantiVert.getViewport().add(panelPulsantiVert, null);

        panelPulsantiVert.setLayout(vertFlowLayout1);

        scrollPulsantiHoriz.setMaximumSize(new Dimension(10, 50));
        scrollPulsantiHoriz.setPreferredSize(new Dimension(10, 50));
        scrollPulsantiHoriz.getViewport().add(panelPulsantiHoriz, null);

        panelPulsantiHoriz.setLayout(vertFlowLayout2);
        // Zero vertical gap keeps stacked rows of horizontal buttons tight, since
        // setAltezzaPanPulsHoriz sizes this bar from a fixed height per row.
        vertFlowLayout2.setVgap(0);

        // In a BorderLayout North or South slot only the preferred height is used and the width is
        // stretched, so this fixes the status bar at 140 pixels high.
        statusBar.setMinimumSize(new Dimension(10, 140));
        statusBar.setPreferredSize(new Dimension(10, 140));
        statusBar.setBounds(new Rectangle(76, 274, 95, 12));
        statusBar.setLayout(borderLayout1);

        scrollInfo.setBorder(border3);
        scrollInfo.getViewport().add(jPInfo, null);

        scrollPulsantiGen.setMinimumSize(new Dimension(160, 10));
        // Same 160-pixel width as the vertical button pane.
        scrollPulsantiGen.setPreferredSize(new Dimension(160, 10));
        scrollPulsantiGen.getViewport().add(panelPulsantiGen, null);

        panelPulsantiGen.setLayout(vertFlowLayout3);
    }

    private void disponiCompo(String posPulsantiVert, String posPulsantiHoriz, String posStatusBar) throws Exception
    {
        // Only border sides are accepted: the vertical bar must be "East" or "West", the status
        // bar and the horizontal bar "North" or "South". Any other value, such as "Center",
        // becomes null and that part is left out.
        if((posPulsantiVert != null) && (!posPulsantiVert.equals("East") && !posPulsantiVert.equals("West")))
            posPulsantiVert = null;
        if((posStatusBar != null) && (!posStatusBar.equals("North") && !posStatusBar.equals("South")))
            posStatusBar = null;
        if((posPulsantiHoriz != null) && (!posPulsantiHoriz.equals("North") && !posPulsantiHoriz.equals("South")))
            posPulsantiHoriz = null;
        // Two components cannot share one BorderLayout slot, so on a clash the horizontal bar is
        // forced to North and the status bar to South; for example ("West", "South", "South") ends
        // with buttons at North and status at South.
        if((posPulsantiHoriz != null) && posPulsantiHoriz.equals(posStatusBar))
        {
            posPulsantiHoriz = "North";
            posStatusBar = "South";
        }

        this.getContentPane().add(desktop, "Center");

        if(posPulsantiVert != null)
            this.getContentPane().add(scrollPulsantiVert, posPulsantiVert);

        if(posStatusBar != null)
        {
            this.getContentPane().add(statusBar, posStatusBar);
            statusBar.add(scrollInfo, "Center");
            // The general button panel is placed only when a vertical side is set, and then on
            // that side within the status bar; with a null vertical side it is never shown.
            if(posPulsantiVert != null)
                statusBar.add(scrollPulsantiGen, posPulsantiVert);
        }

        if(posPulsantiHoriz != null)
            this.getContentPane().add(scrollPulsantiHoriz, posPulsantiHoriz);
    }

    public void initJCariContainer()
    {
        initJCariContainer(null);
    }

    /**
     * Maximizes, shows and selects this container at the origin, then fills the info panel from
     * h_Liv when it is given. A PropertyVetoException from setMaximum or setSelected is printed
     * and skips every later step, including the info setup.
     */
    public void initJCariContainer(Hashtable h_Liv)
    {
        try
        {
            this.setMaximum(true);
            this.setVisible(true);
            this.setLocation(0, 0);
            this.setSelected(true);
            if(h_Liv != null)
                jPInfo.initPannelloInfo(h_Liv);
        }
        catch (PropertyVetoException ex)
        {
            System.out.println("SINS_AS: JCariContainer.initJCariContainer - eccez=["+ex+"]");
        }
    }

    //Gestisce l'altezza del pannello dei pulsanti orizzontali
    public void setAltezzaPanPulsHoriz()
    {
        // Stays -1 when the panel holds no JPanelPulsanti, which the check below treats as
        // invalid; with several, the last one found sets the row count.
        int numRighePuls = -1;

        // Cerca il pannello dei pulsanti per ricavare il num.righe pulsanti
        Component[] arrCompo = panelPulsantiHoriz.getComponents();
        for (int j = 0; j < arrCompo.length; j++)
            if (arrCompo[j] instanceof JPanelPulsanti)
                numRighePuls = ((JPanelPulsanti)arrCompo[j]).getNumRow();

        if(numRighePuls > 0)
            setAltezzaPanPulsHoriz(numRighePuls);
        else
            System.out.println("SINS_AS: JCariContainer.setAltezzaPanPulsHoriz - numRighePuls NON valido!");
    }

    /**
     * Uses a fixed row height of 26 pixels; for example 3 rows give a preferred height of 78.
     */
    public void setAltezzaPanPulsHoriz(int numRighePuls)
    {
        // Num.pixel dell'altezza di una riga di pulsanti.
        int altRigaPuls = 26;
        setAltezzaPanPulsHoriz(numRighePuls, altRigaPuls);
    }

    // Num.pixel dell'altezza di una riga di pulsanti.
    public void setAltezzaPanPulsHoriz(int numRighePuls, int altRigaPuls)
    {
        // Altezza del pannello dei pulsanti orizzontali
        int alt = numRighePuls*altRigaPuls;

        // Only the preferred height changes; the current preferred width is kept.
        scrollPulsantiHoriz.setPreferredSize(new Dimension(scrollPulsantiHoriz.getPreferredSize().getSize().width, alt));
    }

    /**
     * The save-show family saves the last shown frame, then shows nomeFrame (building it if
     * needed), but never calls loadDati. parObj defaults to this container as the only constructor
     * argument.
     */
    public boolean saveShowFrame(String nomeFrame)
    {
        return saveShowFrame(nomeFrame, new Object[] {this});
    }

    public boolean saveShowFrame(String nomeFrame, Object[] parObj)
    {
        return saveShowFrame(nomeFrame, parObj, null, null);
    }

    public boolean saveShowFrame(String nomeFrame, String nomeLivInfo)
    {
        return saveShowFrame(nomeFrame, new Object[] {this}, nomeLivInfo);
    }

    public boolean saveShowFrame(String nomeFrame, Object[] parObj, String nomeLivInfo)
    {
        // The single info level name is wrapped as the one argument passed to the frame's setInfo.
        return saveShowFrame(nomeFrame, parObj, new Object[] {nomeLivInfo});
    }

    public boolean saveShowFrame(String nomeFrame, Object[] parObj, Object[] parObjInfo)
    {
        return saveShowFrame(nomeFrame, parObj, null, parObjInfo);
    }

    public boolean saveShowFrame(String nomeFrame, Object[] parObj, Object[] parObjSave,
                                 Object[] parObjInfo)
    {
        return saveShowFrame(nomeFrame, parObj, parObjSave, parObjInfo, false);
    }

    /**
     * The 2nd variants work on a second instance stored under nomeFrame plus "_2", which is
     * rebuilt on every show.
     */
    public boolean saveShow2ndFrame(String nomeFrame)
    {
        return saveShow2ndFrame(nomeFrame, new Object[] {this});
    }

    public boolean saveShow2ndFrame(String nomeFrame, Object[] parObj)
    {
        return saveShow2ndFrame(nomeFrame, parObj, null, null);
    }

    public boolean saveShow2ndFrame(String nomeFrame, String nomeLivInfo)
    {
        return saveShow2ndFrame(nomeFrame, new Object[] {this}, nomeLivInfo);
    }

    public boolean saveShow2ndFrame(String nomeFrame, Object[] parObj, String nomeLivInfo)
    {
        return saveShow2ndFrame(nomeFrame, parObj, new Object[] {nomeLivInfo});
    }

    public boolean saveShow2ndFrame(String nomeFrame, Object[] parObj, Object[] parObjInfo)
    {
        return saveShow2ndFrame(nomeFrame, parObj, null, parObjInfo);
    }

    public boolean saveShow2ndFrame(String nomeFrame, Object[] parObj, Object[] parObjSave,
                                    Object[] parObjInfo)
    {
        return saveShowFrame(nomeFrame, parObj, parObjSave, parObjInfo, true);
    }

    private boolean saveShowFrame(String nomeFrame, Object[] parObj, Object[] parObjSave,
                                  Object[] parObjInfo, boolean secondFrame)
    {
        return manageFrame(nomeFrame, parObj, parObjSave, null, parObjInfo, secondFrame, true, false);
    }

     /**
      * The show-load family does not save the previous frame; it shows nomeFrame and calls
      * loadDati on it only when the frame is first built, and every time for second instances.
      */
     public boolean showLoadFrame(String nomeFrame)
     {
         return showLoadFrame(nomeFrame, new Object[] {this});
     }

     public boolean showLoadFrame(String nomeFrame, Object[] parObj)
     {
         return showLoadFrame(nomeFrame, parObj, (Object[])null, (Object[])null);
     }

     public boolean showLoadFrame(String nomeFrame, String nomeLivLoad, String nomeLivInfo)
     {
         return showLoadFrame(nomeFrame, new Object[] {this}, nomeLivLoad, nomeLivInfo);
     }

     public boolean showLoadFrame(String nomeFrame, Object[] parObj, String nomeLivLoad,
                                  String nomeLivInfo)
     {
         // Each level name becomes the single argument of loadDati and setInfo respectively; a
         // null name still yields a one-element array holding null.
         return showLoadFrame(nomeFrame, parObj, new Object[] {nomeLivLoad},
                                                 new Object[] {nomeLivInfo});
     }

     public boolean showLoadFrame(String nomeFrame, Object[] parObj, Object[] parObjLoad,
                                  Object[] parObjInfo)
     {
         return showLoadFrame(nomeFrame, parObj, parObjLoad, parObjInfo, false);
     }

     public boolean showLoad2ndFrame(String nomeFrame)
     {
         return showLoad2ndFrame(nomeFrame, new Object[] {this});
     }

     public boolean showLoad2ndFrame(String nomeFrame, Object[] parObj)
     {
         return showLoad2ndFrame(nomeFrame, parObj, (Object[])null, (Object[])null);
     }

     public boolean showLoad2ndFrame(String nomeFrame, String nomeLivLoad, String nomeLivInfo)
     {
         return showLoad2ndFrame(nomeFrame, new Object[] {this}, nomeLivLoad, nomeLivInfo);
     }

     public boolean showLoad2ndFrame(String nomeFrame, Object[] parObj, String nomeLivLoad,
                                    String nomeLivInfo)
     {
         return showLoad2ndFrame(nomeFrame, parObj, new Object[] {nomeLivLoad},
                                                    new Object[] {nomeLivInfo});
     }

     public boolean showLoad2ndFrame(String nomeFrame, Object[] parObj, Object[] parObjLoad,
                                    Object[] parObjInfo)
     {
         return showLoadFrame(nomeFrame, parObj, parObjLoad, parObjInfo, true);
     }

     private boolean showLoadFrame(String nomeFrame, Object[] parObj, Object[] parObjLoad,
                                  Object[] parObjInfo, boolean secondFrame)
     {
         return manageFrame(nomeFrame, parObj, null, parObjLoad, parObjInfo, secondFrame, false, true);
     }

     /**
      * Combines both families above: saves the last frame, then shows and loads the new one.
      */
     public boolean saveShowLoadFrame(String nomeFrame)
     {
         return saveShowLoadFrame(nomeFrame, new Object[] {this});
     }

     public boolean saveShowLoadFrame(String nomeFrame, Object[] parObj)
     {
         return saveShowLoadFrame(nomeFrame, parObj, null, null, null);
     }

     public boolean saveShowLoadFrame(String nomeFrame, String nomeLivLoad, String nomeLivInfo)
     {
         return saveShowLoadFrame(nomeFrame, new Object[] {this}, nomeLivLoad, nomeLivInfo);
     }

     public boolean saveShowLoadFrame(String nomeFrame, Object[] parObj, String nomeLivLoad,
                                         String nomeLivInfo)
     {
         return saveShowLoadFrame(nomeFrame, parObj, new Object[] {nomeLivLoad},
                                             new Object[] {nomeLivInfo});
     }

     public boolean saveShowLoadFrame(String nomeFrame, Object[] parObj, Object[] parObjLoad,
                                          Object[] parObjInfo)
     {
         return saveShowLoadFrame(nomeFrame, parObj, null, parObjLoad, parObjInfo);
     }

     public boolean saveShowLoadFrame(String nomeFrame, Object[] parObj, Object[] parObjSave,
                                          Object[] parObjLoad, Object[] parObjInfo)
     {
         return saveShowLoadFrame(nomeFrame, parObj, parObjSave, parObjLoad, parObjInfo, false);
     }

     public boolean saveShowLoad2ndFrame(String nomeFrame)
     {
         return saveShowLoad2ndFrame(nomeFrame, new Object[] {this});
     }

     public boolean saveShowLoad2ndFrame(String nomeFrame, Object[] parObj)
     {
         return saveShowLoad2ndFrame(nomeFrame, parObj, null, null, null);
     }

     public boolean saveShowLoad2ndFrame(String nomeFrame, String nomeLivLoad, String nomeLivInfo)
     {
         return saveShowLoad2ndFrame(nomeFrame, new Object[] {this}, nomeLivLoad, nomeLivInfo);
     }

     public boolean saveShowLoad2ndFrame(String nomeFrame, Object[] parObj, String nomeLivLoad,
                                          String nomeLivInfo)
     {
         return saveShowLoad2ndFrame(nomeFrame, parObj, new Object[] {nomeLivLoad},
                                                        new Object[] {nomeLivInfo});
     }

     public boolean saveShowLoad2ndFrame(String nomeFrame, Object[] parObj, Object[] parObjLoad,
                                    Object[] parObjInfo)
     {
         return saveShowLoad2ndFrame(nomeFrame, parObj, null, parObjLoad, parObjInfo);
     }

     public boolean saveShowLoad2ndFrame(String nomeFrame, Object[] parObj, Object[] parObjSave,
                                    Object[] parObjLoad, Object[] parObjInfo)
     {
         return saveShowLoadFrame(nomeFrame, parObj, parObjSave, parObjLoad, parObjInfo, true);
     }

     private boolean saveShowLoadFrame(String nomeFrame, Object[] parObj, Object[] parObjSave,
                                     Object[] parObjLoad, Object[] parObjInfo, boolean secondFrame)
     {
         return manageFrame(nomeFrame, parObj, parObjSave, parObjLoad, parObjInfo, secondFrame, true, true);
     }

     /**
      * Central switch behind every save, show and load variant. salvaDati and loadDati pick which
      * reflective steps run, and the first step that fails returns false, leaving the later steps
      * undone.
      */
     private boolean manageFrame(String nomeFrame, Object[] parObj, Object[] parObjSave,
                                     Object[] parObjLoad, Object[] parObjInfo, boolean secondFrame,
                                      boolean salvaDati, boolean loadDati)
     {
         boolean tuttoOk = false;

         if(salvaDati)
         {
             // Saving happens before the new frame is shown, so a false from the current frame's
             // saveDati keeps it on screen and nothing new is built.
             tuttoOk = saveDatiLastJFrame(parObjSave);
             if(!tuttoOk)
                 return false;
         }

         // Must be read before showFrame, which creates the frame and adds its key; read
         // afterwards, the frame would always look existing.
         boolean primaVolta = !isFrameEsistente(!secondFrame?nomeFrame:getNome2ndFrame(nomeFrame));
         tuttoOk = showFrame(nomeFrame, parObj, secondFrame);
         if(!tuttoOk)
             return false;

         // Lo faccio solo se e' la prima volta che apro il frame oppure se e' un 2ndFrame
         if(loadDati && (primaVolta || secondFrame))
         {
             // Second instances are rebuilt by make2ndFrame on each show and so are reloaded every
             // time, while a first frame reopened from the cache keeps the data it already loaded.
             if(!secondFrame)
                 tuttoOk = loadDatiJFrame(nomeFrame, parObjLoad);
             else
                 tuttoOk = loadDati2ndJFrame(nomeFrame, parObjLoad);
             if(!tuttoOk)
                 return false;
         }

         // setInfo runs on the shown frame, whose title is then copied to this container; if
         // setInfo returned false the copied title is cleared again.
         tuttoOk = setInfoJFrame(!secondFrame?nomeFrame:getNome2ndFrame(nomeFrame), parObjInfo);
String titFrame = this.getFrame(!secondFrame?nomeFrame:getNome2ndFrame(nomeFrame)).getTitle();
this.setTitle(titFrame);
         if(!tuttoOk)
         {
this.setTitle("");
             return false;
         }

         return true;
     }

     public boolean showFrame(String nomeFrame)
     {
         return showFrame(nomeFrame, new Object[] {this});
     }

     public boolean showFrame(String nomeFrame, Object[] parObj)
     {
         return showFrame(nomeFrame, parObj, false);
     }

     public boolean show2ndFrame(String nomeFrame)
     {
         return show2ndFrame(nomeFrame, new Object[] {this});
     }

     public boolean show2ndFrame(String nomeFrame, Object[] parObj)
     {
         return showFrame(nomeFrame, parObj, true);
     }

     /**
      * Builds or fetches the frame, adds it to the desktop unless it is already there, then strips
      * it down to a borderless, maximized, fixed view with no title pane so that it fills the
      * desktop.
      */
     private boolean showFrame(String nomeFrame, Object[] parObj, boolean secondFrame)
     {
         try
         {
             JInternalFrame jIF = null;
             if(!secondFrame)
                 jIF = makeFrame(nomeFrame, parObj);
             else
                 jIF = make2ndFrame(nomeFrame, parObj);

             if(jIF == null)
                 return false;

             // Frames reused from h_jFrame may already sit in the desktop; this linear search by
             // equals keeps them from being added twice.
             int i=0;
             boolean trovata = false;
             JInternalFrame vf[] = desktop.getAllFrames();
             //Controllo se jIF e' gia' presente nel desktop
             while(i < vf.length && !trovata)
             {
                 trovata = vf[i].equals(jIF);
                 i++;
             }

             if(!trovata)
                 desktop.add(jIF);
             jIF.setMaximum(true);
             jIF.setIconifiable(false);
             jIF.setMaximizable(false);
             jIF.setResizable(false);
             jIF.setClosable(false);
             jIF.setJMenuBar(null);
             jIF.setBorder(new EmptyBorder(0,0,0,0) );
             // Setting the north pane to null removes the internal frame's title bar; the cast
             // needs the frame's UI to be a BasicInternalFrameUI.
             BasicInternalFrameUI ui = (BasicInternalFrameUI) jIF.getUI();
             ui.setNorthPane(null);

             jIF.setVisible(true);
             jIF.setLocation(0, 0);
             jIF.setSelected(true);
             jIF.show();
             // Recorded only after the frame is shown, so a failure in an earlier step leaves the
             // previous name in place.
             lastJFrame = !secondFrame?nomeFrame:nomeFrame + "_2";
         }
         catch(Exception ex)
         {
             System.out.println("JCariContainer.showFrame - eccezione=["+ex+"]");
         }
        return true;
     }

     public JInternalFrame makeFrame(String nomeFrame, Object[] parObj)
     {
         try
         {
             // A frame is built once and then served from h_jFrame, so on later calls parObj is
             // ignored.
             if(parObj == null)
                 parObj = new Object[] {this};
             // Faccio il make se la finestra non esiste ancora
             if(!this.isFrameEsistente(nomeFrame))
             {
                 // The argument types are collected and the first slot is replaced by Object, so
                 // the constructor lookup is given Object as the first parameter type instead of
                 // the first argument's runtime class. With an empty parObj the types array stays
                 // empty.
                 Class typesObj[] = new Class[parObj.length];
                 if(parObj.length > 0)
                 {
                     typesObj = ClassUtil.getTypes(parObj);
                     typesObj[0] = new Object().getClass();
                 }
                 // nomeFrame itself is the name handed to ClassUtil.getInstance, and the result is
                 // stored under that same key.
                 h_jFrame.put(nomeFrame, (JInternalFrame)ClassUtil.getInstance(nomeFrame, parObj, typesObj));
             }
         }
         catch(Exception ex)
         {
             System.out.println("JCariContainer.makeFrame - eccezione=["+ex+"]");
             // Any failure returns null, which showFrame turns into false.
             return null;
         }
         return (getFrame(nomeFrame));
     }

     public JInternalFrame make2ndFrame(String nomeFrame, Object[] parObj)
     {
         String nomeFrame_2 = this.getNome2ndFrame(nomeFrame);

         try
         {
             // Any existing second instance is closed first, so every call builds a fresh one;
             // makeFrame, by contrast, reuses what it built.
             if(this.isFrameEsistente(nomeFrame_2))
                 this.closeFrame(nomeFrame_2);

             if(parObj == null)
                 parObj = new Object[] {this};
             Class typesObj[] = new Class[parObj.length];
             if(parObj.length > 0)
             {
                 typesObj = ClassUtil.getTypes(parObj);
                 typesObj[0] = new Object().getClass();
             }
             // Built from nomeFrame but stored under the "_2" key, so the first and second
             // instances of one name can coexist.
             h_jFrame.put(nomeFrame_2, (JInternalFrame)ClassUtil.getInstance(nomeFrame, parObj, typesObj));
         }
         catch(Exception ex)
         {
             System.out.println("JCariContainer.make2ndFrame - eccezione=["+ex+"]");
             return null;
         }
         return (getFrame(nomeFrame_2));
     }

     public void closeAllFrame()
     {
         // Each frame is disposed and removed from the desktop, then the table is cleared as a
         // whole and the last-frame name reset.
         Enumeration enuK = h_jFrame.keys();
         while (enuK.hasMoreElements())
         {
             String keyF = (String)enuK.nextElement();
             this.closeFrame(keyF);
         }
         h_jFrame.clear();
         lastJFrame = null;
     }

     public void closeFrame(String nomeFrame)
     {
         // Disposes the frame and removes it from the desktop and from the table; a later show of
         // the same name builds it anew and reloads its data.
         JInternalFrame jIF = this.getFrame(nomeFrame);

         jIF.dispose();
         desktop.remove(jIF);

         h_jFrame.remove(nomeFrame);
         jIF = null;

         // The name is trimmed before it is compared with lastJFrame, while removal from the table
         // above uses the exact key.
         if(nomeFrame.trim().equals(lastJFrame))
             lastJFrame = null;
     }

     public boolean closeShowLoad(String nomeFrameToClose, String nomeFrameToOpen,
                                  String nomeLivLoad, String nomeLivInfo)
     {
         return closeShowLoad(nomeFrameToClose, nomeFrameToOpen, null, nomeLivLoad, nomeLivInfo);
     }

     public boolean closeShowLoad(String nomeFrameToClose, String nomeFrameToOpen, Object[] parObj,
                                  String nomeLivLoad, String nomeLivInfo)
     {
         // The closed frame's key is gone, so when nomeFrameToOpen is the same name it is rebuilt
         // and loadDati runs again.
         this.closeFrame(nomeFrameToClose);
         return this.showLoadFrame(nomeFrameToOpen, parObj, nomeLivLoad, nomeLivInfo);
     }

     public boolean close2ndShow2ndLoad(String nomeFrameToClose, String nomeFrameToOpen,
                                  String nomeLivLoad, String nomeLivInfo)
     {
         return close2ndShow2ndLoad(nomeFrameToClose, nomeFrameToOpen, null,
                                                      nomeLivLoad, nomeLivInfo);
     }

     public boolean close2ndShow2ndLoad(String nomeFrameToClose, String nomeFrameToOpen,
                                        Object[] parObj, String nomeLivLoad, String nomeLivInfo)
     {
         // Closes the "_2" instance of nomeFrameToClose, then shows and loads the second instance
         // of nomeFrameToOpen.
         this.closeFrame(this.getNome2ndFrame(nomeFrameToClose));
         return this.showLoad2ndFrame(nomeFrameToOpen, parObj, nomeLivLoad, nomeLivInfo);
     }

     public void myDispose()
     {
         // The frame is disposed first, then the closing and closed events are fired by hand, in
         // that order, so internal frame listeners still receive both.
         super.dispose();
         fireInternalFrameEvent(InternalFrameEvent.INTERNAL_FRAME_CLOSING);
         fireInternalFrameEvent(InternalFrameEvent.INTERNAL_FRAME_CLOSED);
     }

     public boolean saveDatiLastJFrame()
     {
         return saveDatiLastJFrame(new Object[] {});
     }

     public boolean saveDatiLastJFrame(Object[] parObjSave)
     {
         // With no frame shown yet there is nothing to save, so this counts as success.
         if(lastJFrame == null) return true;
         return saveDatiJFrame(lastJFrame, parObjSave);
     }

     public boolean saveDatiJFrame(String nomeFrame)
     {
         return saveDatiJFrame(nomeFrame, new Object[] {});
     }

	    /**
	     * Calls saveDati on the named frame by reflection. A frame without saveDati counts as
	     * success; a missing frame, or a call that failed inside invocaMtd and returned null,
	     * counts as failure; otherwise the Boolean result is returned.
	     */
	    public boolean saveDatiJFrame(String nomeFrame, Object[] parObjSave)
        {
            JInternalFrame jIF = this.getFrame(nomeFrame);
            if(jIF != null)
            {
                Boolean rit = new Boolean(false);
                try
                {
                    rit = (Boolean)invocaMtd(jIF, "saveDati", parObjSave);
                }
                catch(NoSuchMethodException nsmE)
                        {
                    System.out.println("JCariContainer.saveDatiJFrame - "+nomeFrame
                            +": METODO saveDati NON trovato!");
                    rit = new Boolean(true);
                }
                if(rit != null)
                    return rit;
            }
            else
                return false;
            return false;
        }

    public boolean loadDatiJFrame(String nomeFrame)
    {
        return loadDatiJFrame(nomeFrame, new Object[] {});
    }

     public boolean loadDatiJFrame(String nomeFrame, Object[] parObjLoad)
     {
         JInternalFrame jIF = this.getFrame(nomeFrame);
         return loadDatiJF(jIF, "loadDati", parObjLoad);
     }

     public boolean loadDati2ndJFrame(String nomeFrame)
     {
         return loadDati2ndJFrame(nomeFrame, new Object[] {});
     }

     public boolean loadDati2ndJFrame(String nomeFrame, Object[] parObjLoad)
     {
         JInternalFrame jIF = this.get2ndFrame(nomeFrame);
         return loadDatiJF(jIF, "loadDati2nd", parObjLoad);
     }

     /**
      * Same result rules as saveDatiJFrame, applied to the load method named by metodo; a null
      * frame returns false.
      */
     private boolean loadDatiJF(JInternalFrame jIF, String metodo, Object[] parObjLoad)
     {
         if(jIF != null)
         {
             Boolean rit = new Boolean(false);
             try
             {
                 rit = (Boolean)invocaMtd(jIF, metodo, parObjLoad);
             }
             catch(NoSuchMethodException nsmE)
             {
                 System.out.println("JCariContainer.loadDatiJF - "+jIF.getClass().getName()
                         +": METODO "+metodo+" NON trovato!");
                 rit = new Boolean(true);
             }
             if(rit != null)
                 return rit;
         }
         else
             return false;
         return false;
     }

     public boolean setInfoJFrame(String nomeFrame)
     {
         return setInfoJFrame(nomeFrame, new Object[] {});
     }

     /**
      * setInfo follows the same rules: no such method means true, and no frame or a null result
      * means false.
      */
     public boolean setInfoJFrame(String nomeFrame, Object[] parObj)
     {
         JInternalFrame jIF = this.getFrame(nomeFrame);
         if(jIF != null)
         {
             Boolean rit = new Boolean(false);
             try
             {
                 rit = (Boolean)invocaMtd(jIF, "setInfo", parObj);
             }
             catch(NoSuchMethodException nsmE)
             {
                 System.out.println("JCariContainer.setInfoJFrame - "+nomeFrame
                         +": METODO setInfo NON trovato!");
                 rit = new Boolean(true);
             }
             if(rit != null)
                 return rit;
         }
         else
             return false;

         return false;
     }

     public Object invocaMetodo(String daInvocare)
     {
         return invocaMetodo(daInvocare, new Object[] {});
     }

     /**
      * The method is looked up on this object's runtime class, so methods declared only in a
      * subclass can be reached; a missing method is printed and yields null.
      */
     public Object invocaMetodo(String daInvocare, Object[] parObj)
     {
         try
         {
             return invocaMtd(this, daInvocare, parObj);
         }
         catch(NoSuchMethodException nsmE)
         {
             System.out.println("JCariContainer.invocaMetodo - "+this.getClass().getName()
                     +": METODO "+daInvocare+" NON trovato!");
         }
         return null;
     }

     /**
      * NoSuchMethodException is rethrown so each caller can decide whether an absent method is
      * acceptable. Any other failure is printed and null is returned, which callers read as
      * failure or as no result. A null target returns null, and null arguments become an empty
      * array.
      */
     private Object invocaMtd(Object obj, String daInvocare, Object[] parObj)
                                  throws NoSuchMethodException
     {
         Object rit = null;
         if(obj == null)
             return null;

         if(parObj == null)
             parObj = new Object[] {};

         try
         {
             rit = ClassUtil.invoke(obj, daInvocare, parObj);
         }
         catch(NoSuchMethodException nsmE)
         {
             throw nsmE;
         }
         catch(Exception ex)
         {
             System.out.println("JCariContainer.invocaMtd - eccezione=["+ex+"]");
             ex.printStackTrace();
         }
         return rit;
     }

     /**
      * The state comes from the row's "stato" entry and falls back to WAIT when the row or that
      * entry is missing.
      */
     public void setLivello(String daCercare, String testo, Hashtable hashR)
     {
         int stato = WAIT;

         if(hashR != null)
         {
             Integer iStato = (Integer)hashR.get("stato");
             if(iStato != null)
                 stato = iStato.intValue();
         }
         setLivello(daCercare, testo, hashR, stato);
     }

     public void setLivello(String daCercare, String testo, Hashtable hashR, int stato)
     {
         jPInfo.setLivello(daCercare, testo, hashR, stato);
     }

     public Hashtable getHashRiga(String daCercare)
     {
         return jPInfo.getHashRiga(daCercare);
     }

     public void clearRiga(String daCercare)
     {
         jPInfo.clearRiga(daCercare);
     }

     public void clearLivello(String daCercare)
     {
         jPInfo.clearLivello(daCercare);
     }

     public void clearLivelloDa(String daCercare)
     {
         jPInfo.clearLivelloDa(daCercare);
     }

     public void clearLivelloDa(int num)
     {
         jPInfo.clearLivelloDa(num);
     }

     /**
      * Same state lookup as setLivello; clearLivelloDa runs before setLivello, so the level is set
      * after the clearing.
      */
     public void clearAndSetLivello(String daCercare, String testo, Hashtable hashR)
     {
         int stato = WAIT;

         if(hashR != null)
         {
             Integer iStato = (Integer)hashR.get("stato");
             if(iStato != null)
                 stato = iStato.intValue();
         }
         clearAndSetLivello(daCercare, testo, hashR, stato);
     }

     public void clearAndSetLivello(String daCercare, String testo, Hashtable hashR, int stato)
     {
         clearLivelloDa(daCercare);
         setLivello(daCercare, testo, hashR, stato);
     }

     public void clearLivAndSetAbilPulsanti(String daCercare)
     {
         clearLivAndSetAbilPulsanti(daCercare, daCercare);
     }

     /**
      * Clears from one level and enables buttons for another through the reflective
      * abilitaPulsanti call.
      */
     public void clearLivAndSetAbilPulsanti(String daCercareLiv, String daCercareAbil)
     {
         clearLivelloDa(daCercareLiv);
         setAbilPulsanti(daCercareAbil);
     }

     /**
      * Runs abilitaPulsanti reflectively on this container; if it is not declared, a message is
      * printed and nothing else happens.
      */
     public void setAbilPulsanti(String daCercare)
     {
         invocaMetodo("abilitaPulsanti", new Object[] {daCercare});
     }

     public boolean isInsertLivello(String nomeLivello)
     {
         if(getStatoLivello(nomeLivello) == INSERT)
             return true;
         return false;
     }

     public boolean isUpdateLivello(String nomeLivello)
     {
         if(getStatoLivello(nomeLivello) == UPDATE_DELETE)
             return true;
         return false;
     }

     public boolean isConsultLivello(String nomeLivello)
     {
         if(getStatoLivello(nomeLivello) == CONSULTA)
             return true;
         return false;
     }

     public boolean isVerifLivello(String nomeLivello)
     {
         if(getStatoLivello(nomeLivello) == VERIFICA)
             return true;
         return false;
     }

     /**
      * Returns -1 when the row is not found or has no "stato", which none of the state constants
      * equal, so each isXxxLivello check then returns false.
      */
     public int getStatoLivello(String nomeLivello)
     {
         int statoAp = -1;
         Hashtable h_dati = getHashRiga(nomeLivello);
         if(h_dati==null)
             return -1;

         Integer iStato = (Integer)h_dati.get("stato");
         if(iStato != null)
             statoAp = iStato.intValue();
         return statoAp;
     }

     public int getPosLivello(String nomeLivello)
     {
         return jPInfo.getPosLiv(nomeLivello);
     }

     public boolean isFrameEsistente(String nomeFrame)
     {
         return h_jFrame.containsKey(nomeFrame);
     }

     public boolean isFrame2ndEsistente(String nomeFrame)
     {
         return isFrameEsistente(getNome2ndFrame(nomeFrame));
     }

     public JInternalFrame getFrame(String nomeFrame)
     {
         return (JInternalFrame)h_jFrame.get(nomeFrame);
     }

     public JInternalFrame get2ndFrame(String nomeFrame)
     {
         return getFrame(getNome2ndFrame(nomeFrame));
     }

     /**
      * Key suffix for second instances; for example "Frm" gives "Frm_2".
      */
     public String getNome2ndFrame(String nomeFrame)
     {
         return nomeFrame + "_2";
     }

     /**
      * Delegates to apriJFInizio; when that method is missing or returns null, the result is
      * false.
      */
     public Boolean apriJFrameIniziale(String keyInizio)
     {
         Boolean rit = (Boolean)invocaMetodo("apriJFInizio", new Object[] {keyInizio});
         if(rit != null)
             return rit;
         return new Boolean(false);
     }

     public String getNomeLastJFrame()
     {
         return lastJFrame;
     }

     public JInternalFrame getLastJFrame()
     {
         return getFrame(getNomeLastJFrame());
     }

     /**
      * Disatt variants create disabled buttons and Att variants enabled ones; Prof variants pass
      * kFunc for the profile check, and Img variants pass the sfondo map with image paths and a
      * disabled color.
      */
     public Hashtable faiHashxPulsDisatt(String testo, String mtdDaInvocare)
     {
         return faiHashxPulsanti(testo, mtdDaInvocare, null, false, null);
     }

     public Hashtable faiHashxPulsDisattImg(String testo, String mtdDaInvocare, Hashtable sfondo)
     {
         return faiHashxPulsanti(testo, mtdDaInvocare, null, false, sfondo);
     }

     public Hashtable faiHashxPulsAtt(String testo, String mtdDaInvocare)
     {
         return faiHashxPulsanti(testo, mtdDaInvocare, null, true, null);
     }

     public Hashtable faiHashxPulsAttImg(String testo, String mtdDaInvocare, Hashtable sfondo)
     {
         return faiHashxPulsanti(testo, mtdDaInvocare, null, true, sfondo);
     }

     public Hashtable faiHashxPulsAttProf(String testo, String mtdDaInvocare, String kFunc)
     {
         return faiHashxPulsanti(testo, mtdDaInvocare, kFunc, true, null);
     }

     public Hashtable faiHashxPulsAttProfImg(String testo, String mtdDaInvocare, String kFunc, Hashtable sfondo)
     {
         return faiHashxPulsanti(testo, mtdDaInvocare, kFunc, true, sfondo);
     }

     /**
      * Builds the hashtable that describes one button: its text, the name of the method to invoke,
      * the enabled flag and optional images and disabled color. The flag is checked against the
      * user's profile only when it is true and kFunc is not blank, so the profile can turn a
      * button off but never on.
      */
     public Hashtable faiHashxPulsanti(String testo, String mtdDaInvocare, String kFunc, boolean tof, Hashtable sfondo)
     {
         Hashtable h_B = new Hashtable();

         h_B.put("testoPulsante", testo);
         h_B.put("mtdDaInvocare", mtdDaInvocare);

         if(tof && (kFunc != null) && !kFunc.trim().equals(""))
             tof = profile.getISASUser().canIUse(kFunc);

         h_B.put("abil", new Boolean(tof));

         if(sfondo != null)
         {
             // Image paths from sfondo are resolved with getResource on this object's runtime
             // class, so a path without a leading slash is relative to that class's package.
             String urlImg = (String)sfondo.get("urlImgAbil");
             if(urlImg != null)
             {
                 cariImageIcon myIcon = new cariImageIcon();
                 myIcon.setImageLocation(this.getClass().getResource(urlImg));
                 h_B.put("imgAbilitato", myIcon);
             }

             Object urlImgDis = sfondo.get("urlImgDisabil");
             if(urlImgDis != null)
             {
                 cariImageIcon myIcon = new cariImageIcon();
                 myIcon.setImageLocation(this.getClass().getResource((String)urlImgDis));
                 h_B.put("imgDisabilitato", myIcon);
             }

             Color col = (Color)sfondo.get("colDisabil");
             if(col != null)
                 h_B.put("colDisabilitato", col);
         }

         return h_B;
     }

     public void faiPannPulsantiPrinc(Hashtable[] h_bott)
     {
       faiPannPulsantiPrinc(h_bott, new Insets(2,10,2,10));
     }

     /**
      * The main and vertical panels get one column with as many rows as buttons; for example 4
      * buttons give a 4 by 1 grid.
      */
     public void faiPannPulsantiPrinc(Hashtable[] h_bott, Insets margini)
     {
         faiPannelloPuls(panelPulsantiGen, h_bott, margini,h_bott.length, 1);
     }

     public void faiPannPulsantiVert(Hashtable[] h_bott)
     {
       faiPannPulsantiVert(h_bott, new Insets(0,0,0,0));
     }

     public void faiPannPulsantiVert(Hashtable[] h_bott, Insets margini)
     {
         faiPannelloPuls(panelPulsantiVert, h_bott, margini, h_bott.length, 1);
     }

     /**
      * nRow and nCol set the grid; setAltezzaPanPulsHoriz later reads the row count back from this
      * panel to size the bar.
      */
     public void faiPannPulsantiHoriz(Hashtable[] h_bott, int nRow, int nCol)
     {
       faiPannPulsantiHoriz(h_bott, new Insets(2,10,2,10), nRow, nCol);
     }

     public void faiPannPulsantiHoriz(Hashtable[] h_bott, Insets margini, int nRow, int nCol)
     {
         faiPannelloPuls(panelPulsantiHoriz, h_bott, margini, nRow, nCol);
     }

     /**
      * Each call adds a new JPanelPulsanti to pan without removing earlier ones, so calling it
      * twice for the same panel shows two button panels.
      */
     private void faiPannelloPuls(JPanel pan, Hashtable[] h_bott, Insets margini, int nRow, int nCol)
     {
         JPanelPulsanti jPB = new JPanelPulsanti();
         jPB.setContainer(this);
         jPB.setMarginiPuls(margini);
         jPB.setNumRow(nRow);
         jPB.setNumCol(nCol);

         jPB.initPannelloPulsanti(h_bott);
         pan.add(jPB, null);
     }

     /**
      * Searches the vertical, then the horizontal, then the general panel and stops at the first
      * match, so when two panels hold a button with the same text the vertical one wins.
      */
     public JButtonMenu getPulsante(String txtDaCercare)
     {
         JButtonMenu jB = null;

         if(panelPulsantiVert.getComponents().length > 0)
             jB = getPulsInPanel(panelPulsantiVert, txtDaCercare);

         if((jB==null) && (panelPulsantiHoriz.getComponents().length > 0))
             jB = getPulsInPanel(panelPulsantiHoriz, txtDaCercare);

         if((jB==null) && (panelPulsantiGen.getComponents().length > 0))
             jB = getPulsInPanel(panelPulsantiGen, txtDaCercare);

         return jB;
     }

     private JButtonMenu getPulsInPanel(JPanel pan, String txtDaCercare)
     {
         JButtonMenu jB = null;
         boolean trovato = false;

         Component[] arrCompo = pan.getComponents();
         // Within one panel, stops at the first JPanelPulsanti whose getPulsante finds the text.
         for(int k=0; k < arrCompo.length && !trovato; ++k)
             if(arrCompo[k] instanceof JPanelPulsanti)
             {
                 JPanelPulsanti jPB = (JPanelPulsanti)arrCompo[k];
                 jB = jPB.getPulsante(txtDaCercare);
                 trovato = (jB!=null);
             }
         return jB;
     }

     public void disattivaPulsante(String daCercare)
     {
         attivaPulsante(daCercare, null, false);
     }

     public void attivaPulsante(String daCercare)
     {
         attivaPulsante(daCercare, null, true);
     }

     public void attivaPulsante(String daCercare, String kFunc)
     {
         attivaPulsante(daCercare, kFunc, true);
     }

     //Se tof==true posso abilitare - altrimenti NO!
     public void attivaPulsante(String daCercare, String kFunc, boolean tof)
     {
         JButtonMenu jB = getPulsante(daCercare);
         if(jB != null)
         {
             // As in faiHashxPulsanti, the profile check applies only when enabling and kFunc is
             // not blank; a button that is not found is silently ignored.
             if(tof && (kFunc != null) && !kFunc.trim().equals(""))
                 tof = profile.getISASUser().canIUse(kFunc);

             jB.setAbilPulsante(tof);
         }
     }

     public void setColSfondoPulsante(String daCercare, Color col)
     {
         JButtonMenu jB = getPulsante(daCercare);
         if(jB != null)
             jB.setBackground(col);
     }

     public void setColTestoPulsante(String daCercare, Color col)
     {
         JButtonMenu jB = getPulsante(daCercare);
         if(jB != null)
             jB.setForeground(col);
     }

     /**
      * Unknown text leaves everything unchanged; the path is resolved relative to this object's
      * runtime class, as in faiHashxPulsanti.
      */
     public void setImgSfondoPulsante(String daCercare, String urlImg)
     {
         JButtonMenu jB = getPulsante(daCercare);
         if(jB != null)
         {
             cariImageIcon myIcon = new cariImageIcon();
             myIcon.setImageLocation(this.getClass().getResource(urlImg));
             jB.setIcon(myIcon);
         }
     }

     public void setColorePulsanteDisabil(String daCercare, Color col)
     {
         JButtonMenu jB = getPulsante(daCercare);
         if(jB != null)
         {
             jB.setColorePulsanteDisabil(col);
         }
     }

     public void setImgPulsanteAbil(String daCercare, String urlImg)
     {
         JButtonMenu jB = getPulsante(daCercare);
         if(jB != null)
         {
             cariImageIcon myIcon = new cariImageIcon();
             myIcon.setImageLocation(this.getClass().getResource(urlImg));
             jB.setImgPulsanteAbil(myIcon);
         }
     }

     public void setImgPulsanteDisabil(String daCercare, String urlImg)
     {
 System.out.println("JCariContainer setImgPulsanteDisabil");
         JButtonMenu jB = getPulsante(daCercare);
         if(jB != null)
         {
             cariImageIcon myIcon = new cariImageIcon();
             myIcon.setImageLocation(this.getClass().getResource(urlImg));
             jB.setImgPulsanteDisabil(myIcon);
         }
     }

     /**
      * Reads the operator code, surname and name from the profile parameters.
      */
     public JPanel getPanVisualOper()
     {
         return getPanVisualOper(profile.getParameter("codice_operatore"),
                                 profile.getParameter("cognome_operatore"),
                                 profile.getParameter("nome_operatore"));
     }

     /**
      * Builds the label "Operatore: code - surname name" right-aligned in its own BorderLayout
      * panel; a null part appears as the text "null" through string concatenation.
      */
     public JPanel getPanVisualOper(String codOp, String cognOp, String nomeOp)
     {
         String oper = "Operatore: "+codOp+" - "+cognOp+" "+nomeOp;
         JLabel labOper = new JLabel(oper);
         labOper.setForeground(new Color(0, 0, 128));

         JPanel panLabOper = new JPanel();
         BorderLayout borderLayout1 = new BorderLayout();
         panLabOper.setLayout(borderLayout1);
         panLabOper.add(labOper, BorderLayout.EAST);

         return panLabOper;
     }

     /**
      * Reports the desktop's size, which is the area left to child frames once the button bars and
      * status bar are placed.
      */
     public Dimension getContainerSize()
     {
         return desktop.getSize();
     }

     /**
      * Always starts with the start date and time. The end line is added only when both end values
      * pass ISASUtil.valida and, after trimming, the date has at least 10 characters and the time
      * at least 5.
      */
     public static String getIntervalloInizioFineTurno(String data_turno_i, String ora_turno_i,
                                                        String data_turno_f, String ora_turno_f)
     {
         String messaggio = "\nData inizio: "+data_turno_i+" "+ora_turno_i;

         if(ISASUtil.valida(data_turno_f) && (data_turno_f.trim().length() > 9) &&
            ISASUtil.valida(ora_turno_f) && (ora_turno_f.trim().length() > 4))
               messaggio = messaggio + "\nData fine:   "+data_turno_f+" "+ora_turno_f;

         return messaggio;
     }
}
