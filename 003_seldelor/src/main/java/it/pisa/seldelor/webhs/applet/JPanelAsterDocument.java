/*
 * Lays out a panel with a grid pane on top and, below it, a vertically scrolling document list
 * centered horizontally. `tryInsertIfMissing` wraps `insertIfMissing`: on success it returns the
 * stored record object; on a RemoteException it shows an error dialog on the main panel and
 * returns null, so callers must test for null.
 */
package it.pisa.seldelor.webhs.applet;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EtchedBorder;

/**
 * Questo pannello può essere chiamato con un accertamento appena creato, e quindi non ancora salvato sul server, oppure,
 * una volta salvato o per l'accertamento ancora sul server con gli aggiornamenti salvati,
 * con un accertamento già salvato sul server.
 */

@SuppressWarnings("unchecked")
public class JPanelAsterDocument extends JPanel {
	private static final long serialVersionUID = -7871786706368186139L;

	private final AppletGlobals globals;
    private String codiceDocumento;
    private Object acc;
    private boolean acc_is_new; private boolean pulsante_chiusura;
    private final ArrayList jdoclist = new ArrayList();

    private final JPanel pane    = new JPanel();

    // Contenuto dello scrollpane
    private final JPanel jPDocs = new JPanel ();

    // Scrollpane
    private final JScrollPane jScrollDocs = new JScrollPane(jPDocs,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    // Pannello centrale all'applet
    private final Box jPWrapScroll = Box.createHorizontalBox();

    public JPanelAsterDocument(AppletGlobals globals) {
        this.globals = globals;
        init_once();
        init();
    }

    public AppletGlobals getGlobals() { return globals; }

    private void init_once() {
        pane.setLayout(new GridBagLayout());

        jPDocs.setLayout(new GridBagLayout());

        jScrollDocs.setViewportView(jPDocs);
        EtchedBorder etchedBorder1 = new EtchedBorder();
        // Removes the scroll pane's own border.
        jScrollDocs.setBorder(null);

        // Glue on both sides of the scroll pane centers it horizontally within the box.
        jPWrapScroll.add(Box.createHorizontalGlue());
        jPWrapScroll.add(jScrollDocs);
        jPWrapScroll.add(Box.createHorizontalGlue());

        setLayout(new BorderLayout());
        add(pane, BorderLayout.NORTH);
        add(jPWrapScroll, BorderLayout.CENTER);
    }

    private void init() {
    }

    /**
     * Empties both the top pane and the document list.
     */
    private void clear () {

        pane.removeAll();

        jPDocs.removeAll();
    }

    public String getCodiceDocumento () {
        return codiceDocumento;
    }

    private void insertIfMissing() throws RemoteException {
    }

    public Object tryInsertIfMissing() {
        try { insertIfMissing(); return acc; }
        catch (RemoteException ex) {
            ErrorMsg.showException(
                    globals.getPanelWEBHS(), null,
                    new StringBuffer("Errore durante la creazione sul server dell'accertamento ").append(getCodiceDocumento()).toString(),
                    ex);
        }
        // Reached only after a reported RemoteException.
        return null;
    }
}
