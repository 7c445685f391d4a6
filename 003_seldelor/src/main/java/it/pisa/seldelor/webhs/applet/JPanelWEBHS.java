/*
 * Hosts the applet's tabbed workspace. init reads the configuration, logs in, builds the
 * JTabbedPane and passes the configuration to webhs_command, which opens a tab according to which
 * keys are present. Each createPanel method builds a tab title from its input; through
 * findTabTitle it either selects the existing tab with that title or adds a new panel, selects it
 * and only then fills it. Titles therefore identify the tabs, and the remove methods rebuild the
 * same titles to close them. Removing the last tab, or a command on a hidden panel, calls close,
 * which clears the tabs, resets the search counter and notifies the registered close listeners.
 */
package it.pisa.seldelor.webhs.applet;

import it.pisa.seldelor.jrpc.data.SessionData;
import it.pisa.seldelor.webhs.applet.jtwain.JPanelScanner;
import it.pisa.seldelor.webhs.common.AccertamentoConstants;
import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.RicercaAccertamenti;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.IdentityHashMap;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JPanelWEBHS extends JPanel
implements WEBHSCommands, AccertamentoConstants, Constants {

    private static final long serialVersionUID = 8615266379281184739L;

    /**
     * Built with this panel and passed to every child panel created here, so all tabs share the
     * same credentials, client and settings.
     */
    private final AppletGlobals globals = new AppletGlobals(this);

    /**
     * Created in init; every create, remove and find method depends on it.
     */
    private JTabbedPane jtabs;

    /**
     * Used as a set compared by reference, not by equals; it is created on the first
     * addCloseListener.
     */
    private IdentityHashMap close_listeners = null;
    
    public JPanelWEBHS() {
        // init() va chiamato esplicitamente
    }

    public JPanelWEBHS(JApplet applet) {
        this(applet, null);
    }

    /**
     * A null config makes configure read the values from the applet parameters.
     */
    public JPanelWEBHS(JApplet applet, Properties config) {
        init(applet, applet.getAppletContext(), config);
    }

    /**
     * configure must run first, because login and the later command read the credentials and
     * settings it stores in globals.
     */
    public void init(JApplet applet, AppletContext applet_ctx, Properties config) {
        config = configure(applet, applet_ctx, config);

        if (applet != null) applet.getRootPane().putClientProperty("defeatSystemEventQueueCheck",Boolean.TRUE);

        // Stored credentials lead to a direct login; without them the login dialog is shown
        // instead.
        if (globals.getCredentials() != null) {
            try {
                globals.login();
            } catch(RemoteException ex) {
                StringWriter w = new StringWriter();
                PrintWriter p = new PrintWriter(w);
                ex.printStackTrace(p);
                p.flush();
                ErrorMsg.showException(this, "Errore", "Login fallito", ex);
            }
        } else {
            new JDialogLogin(null, globals).setVisible(true);
        }
                
        this.jtabs = new JTabbedPane();
        
        setLayout(new BorderLayout());
        add(this.jtabs, BorderLayout.CENTER);
        
        // BorderLayout places a component added without constraints in CENTER, so after a failed
        // login the red message takes the place of the tab pane.
        if (!globals.isLoggedIn()) {
            add(ColoriEtichette.red(new JLabel("Accesso all'applicazione fallito", JLabel.CENTER)));
            return;
        }
        
        // ricerca_libera is true here, so a free search tab opens when the configuration names no
        // accertamento or assistito.
        webhs_command(config, true);
    }
    
    /**
     * Uses the same title as the Accertamento overloads, so a tab opened by code is reused when
     * the same accertamento is opened by object, and the other way round.
     */
    public JPanelAccertamento createPanelAccertamento(String codiceAccertamento, boolean pulsante_chiusura) {
        String title = new StringBuffer("Accertamento ").append(codiceAccertamento).toString();
        JPanelAccertamento jp_acc;

        int pos = findTabTitle(title);
        if (pos >= 0) {
            this.jtabs.setSelectedIndex(pos);
            jp_acc = (JPanelAccertamento)this.jtabs.getComponentAt(pos);
        } else {
            jp_acc = new JPanelAccertamento(globals);

            this.jtabs.addTab(title, jp_acc);
            this.jtabs.setSelectedIndex(this.jtabs.getTabCount() - 1);

            jp_acc.showAccertamento(codiceAccertamento, pulsante_chiusura);
        }
        
        return jp_acc;
    }

    /**
     * Builds the Accertamento from the properties with AccertamentoSerializer and then follows the
     * object path, selecting the tab.
     */
    public JPanelAccertamento createPanelAccertamento(Properties acc_properties, boolean pulsante_chiusura) {
        Accertamento acc = AccertamentoSerializer.create_accertamento(acc_properties);
        return createPanelAccertamento(acc, pulsante_chiusura);
    }

    public JPanelAccertamento createPanelAccertamento(Accertamento acc, boolean pulsante_chiusura) {
        return createPanelAccertamento(acc, pulsante_chiusura, true);
    }

    /**
     * With select_tab false the new or existing tab is left unselected; a missing tab is still
     * added and filled.
     */
    public JPanelAccertamento createPanelAccertamento(Accertamento acc, boolean pulsante_chiusura, boolean select_tab) {
        String codiceAccertamento = acc.getCodiceAccertamento();
        String title = new StringBuffer("Accertamento ").append(codiceAccertamento).toString();
        JPanelAccertamento jp_acc;

        int pos = findTabTitle(title);
        if (pos >= 0) {
            if (select_tab) this.jtabs.setSelectedIndex(pos);
            jp_acc = (JPanelAccertamento)this.jtabs.getComponentAt(pos);
        } else {
            jp_acc = new JPanelAccertamento(globals);

            this.jtabs.addTab(title, jp_acc);
            if (select_tab) this.jtabs.setSelectedIndex(this.jtabs.getTabCount() - 1);
            
            jp_acc.showAccertamento(acc, pulsante_chiusura);
        }
        
        return jp_acc;
    }

    public JPanelScanner createPanelScanner(Accertamento acc, boolean pulsante_chiusura) {
        String title = new StringBuffer("Acquisizione da scanner per ").append(acc.getCodiceAccertamento()).toString();
        JPanelScanner jp_scanner;

        int pos = findTabTitle(title);
        if (pos >= 0) {
            this.jtabs.setSelectedIndex(pos);
            jp_scanner = (JPanelScanner)this.jtabs.getComponentAt(pos);
        } else {
            jp_scanner = new JPanelScanner(globals);

            this.jtabs.addTab(title, jp_scanner);
            this.jtabs.setSelectedIndex(this.jtabs.getTabCount() - 1);
            
            jp_scanner.showScanner(acc, pulsante_chiusura);
        }
        
        return jp_scanner;
    }

    public JPanelPermessi createPanelPermessi(Accertamento acc, boolean pulsante_chiusura) {
        String title = new StringBuffer("Permessi Accertamento ").append(acc.getCodiceAccertamento()).toString();
        JPanelPermessi jp_perm_acc;

        int pos = findTabTitle(title);
        if (pos >= 0) {
            this.jtabs.setSelectedIndex(pos);
            jp_perm_acc = (JPanelPermessi)this.jtabs.getComponentAt(pos);
        } else {
            jp_perm_acc = new JPanelPermessi(globals);

            this.jtabs.addTab(title, jp_perm_acc);
            this.jtabs.setSelectedIndex(this.jtabs.getTabCount() - 1);
            
            jp_perm_acc.showPermessiAccertamento(acc, pulsante_chiusura);
        }
        
        return jp_perm_acc;
    }

    public JPanelRisultato createPanelPaziente(String codicePaziente, boolean pulsante_chiusura) {
        RicercaAccertamenti ricerca = new RicercaAccertamenti();
        // A trailing % is added unless one is already there, so "ABC" is searched as "ABC%". The
        // tab title keeps the code as given.
        String codice_fiscale = (codicePaziente.endsWith("%")) ? codicePaziente : new StringBuffer(codicePaziente).append('%').toString();
        ricerca.setCodiceFiscalePaziente(codice_fiscale);
        return createPanelRisultatoRicerca(new StringBuffer("Assistito ").append(codicePaziente).toString(), ricerca, pulsante_chiusura);
    }
        
    /**
     * Numbers the Risultato Ricerca titles; close puts it back to 0.
     */
    private int serial = 0;
    
    public JPanelRisultato createPanelRisultatoRicerca(RicercaAccertamenti ricerca, boolean pulsante_chiusura) {
        // The counter is incremented before it is used, so the first title is "Risultato Ricerca
        // 1". Because the number changes on each call, every search opens a new tab.
        return createPanelRisultatoRicerca(new StringBuffer("Risultato Ricerca ").append(++this.serial).toString(), ricerca, pulsante_chiusura);
    }

    private JPanelRisultato createPanelRisultatoRicerca(String title, RicercaAccertamenti ricerca, boolean pulsante_chiusura) {
        JPanelRisultato jp_ris;

        int pos = findTabTitle(title);
        if (pos >= 0) {
            this.jtabs.setSelectedIndex(pos);
            jp_ris = (JPanelRisultato)this.jtabs.getComponentAt(pos);
        } else {
            jp_ris = new JPanelRisultato(globals);

            this.jtabs.addTab(title, jp_ris);
            this.jtabs.setSelectedIndex(this.jtabs.getTabCount() - 1);
            
            jp_ris.showRisultato(title, ricerca, pulsante_chiusura);
        }

        return jp_ris;
    }

    public JPanelRicerca createPanelRicerca(boolean pulsante_chiusura) {
        JPanelRicerca jp_ris;
        String title = "Ricerca";

        int pos = findTabTitle(title);
        if (pos >= 0) {
            this.jtabs.setSelectedIndex(pos);
            jp_ris = (JPanelRicerca)this.jtabs.getComponentAt(pos);
        } else {
            jp_ris = new JPanelRicerca(globals);

            this.jtabs.addTab(title, jp_ris);
            this.jtabs.setSelectedIndex(this.jtabs.getTabCount() - 1);
            
            jp_ris.showRicerca(title, pulsante_chiusura);
        }

        return jp_ris;
    }
    
    /**
     * Checks the keys in this order: ACCERTAMENTO_ID, then RICERCA_ACCERTAMENTO_ID, then
     * ASSISTITO_CODICE_FISCALE alone, then a free search if allowed. It returns null when none of
     * them applies.
     */
    public JPanel webhs_command(Properties prop, boolean ricerca_libera) {
        JPanel ret;
        
        // A hidden panel counts as closed: its tabs are dropped and the listeners notified before
        // the new tab opens.
        if (!isVisible()) close();
        
        String codiceAccertamento = prop.getProperty("ACCERTAMENTO_ID");
        String codFiscalePaziente = prop.getProperty("ASSISTITO_CODICE_FISCALE");
        
        if (codiceAccertamento != null) {
            if (codFiscalePaziente != null) {
                // When the fiscal code is also present, the accertamento is built from the
                // properties rather than opened by its code alone.
                ret = createPanelAccertamento(prop, true);
            } else {
                ret = createPanelAccertamento(codiceAccertamento, true);
            }
        } else if ((codiceAccertamento = prop.getProperty("RICERCA_ACCERTAMENTO_ID")) != null) {
            RicercaAccertamenti ricerca = new RicercaAccertamenti();
            ricerca.setCodiceAccertamento(codiceAccertamento);
            ret = createPanelRisultatoRicerca(ricerca, true);
        } else if (codFiscalePaziente != null) {
            ret = createPanelPaziente(codFiscalePaziente, true);
        } else if (ricerca_libera) {
            ret = createPanelRicerca(true);
        } else {
            ret = null;
        }

        return ret;
    }
    
    public void removePanelAccertamento(String codiceAccertamento) {
        removePanel(new StringBuffer("Accertamento ").append(codiceAccertamento).toString());
    }

    public void removePanelScanner(String codiceAccertamento) {
        removePanel(new StringBuffer("Acquisizione da scanner per ").append(codiceAccertamento).toString());
    }

    public void removePanelPermessi(Accertamento acc) {
        removePanel(new StringBuffer("Permessi Accertamento ").append(acc.getCodiceAccertamento()).toString());
    }

    /**
     * An unknown title is ignored. Removing the last tab closes the whole panel.
     */
    public void removePanel(String title) {
        int pos = findTabTitle(title);
        if (pos >= 0) {
            this.jtabs.removeTabAt(pos);
            if (this.jtabs.getTabCount() == 0) close();
        }
    }

    private void removeAllPanels() {
        // Removing from the end keeps the remaining indexes valid while the loop runs.
        for(int i=this.jtabs.getTabCount() - 1; i >= 0; i--) {
            this.jtabs.removeTabAt(i);
        }
    }
    
    /**
     * Exact, case-sensitive match on the title; the first matching tab wins, and a null title or
     * no match gives -1.
     */
    private int findTabTitle(String title) {
        if (title == null) return -1;
        
        int n = this.jtabs.getTabCount();
        for(int i=0; i<n; i++) {
            if (title.equals(this.jtabs.getTitleAt(i))) return i;
        }
        
        return -1;
    }
    
    /**
     * Synchronized with removeCloseListener and with the snapshot taken in close, so the map is
     * never changed while it is being copied.
     */
    public synchronized void addCloseListener(PropertyChangeListener l) {
        if (this.close_listeners == null) this.close_listeners = new IdentityHashMap();
        this.close_listeners.put(l, l);
    }
    
    public synchronized void removeCloseListener(PropertyChangeListener l) {
        if (this.close_listeners != null) {
            this.close_listeners.remove(l);
        }
    }
    
    /**
     * Empties the workspace and resets the numbering of search titles, then sends a "closed"
     * change from false to true to each listener.
     */
    public void close() {
        this.serial = 0;
        removeAllPanels();

        PropertyChangeListener[] listeners = null;
        int n = 0;
        
        synchronized(this) {
            // n is assigned inside the condition and stays 0 when there is no map or it is empty.
            if (this.close_listeners != null && (n = this.close_listeners.size()) != 0) {
                // The listeners are copied under the lock and called after it is released, so a
                // listener can add or remove listeners without changing the array being iterated.
                listeners = (PropertyChangeListener[])this.close_listeners.keySet().toArray(new PropertyChangeListener[n]);
            }
        }
        
        if (listeners == null || n == 0) return;
        
        PropertyChangeEvent ev = new PropertyChangeEvent(this, "closed", Boolean.FALSE, Boolean.TRUE);
        for(int i=0; i<n; i++) {
            try {
                // An exception from one listener is swallowed so the remaining listeners are still
                // notified.
                listeners[i].propertyChange(ev);
            } catch(Throwable e) {
                // noop
            }
        }
    }
    
    /**
     * A session_id takes precedence. Otherwise username, password and procedure_name must all be
     * present to form the credentials; if any is missing, no credentials are set and init shows
     * the login dialog.
     */
    private Properties configure(JApplet applet, AppletContext applet_ctx, Properties config) {
        this.globals.setApplet(applet);
        this.globals.setAppletContext(applet_ctx);
        
        if (config == null && applet != null) config = extractPropertiesFromApplet(applet);
        
        // Any exception is printed, and the settings after the failing step are skipped.
        try {
            URLViewerRegistry viewer_registry = new URLViewerRegistry();
            viewer_registry.init(this.globals);
            this.globals.setUrlViewersRegistry(viewer_registry);
            
            String procedure_name = config.getProperty("procedure_name");
            this.globals.setProcedureName(procedure_name);
            
            String session_id = config.getProperty("session_id");
            if (session_id != null) {
                this.globals.setCredentials(new SessionData(session_id));
            } else {
                String username = config.getProperty("username");
                String password = config.getProperty("password");
                if (username != null && password != null && procedure_name != null) {
                    this.globals.setCredentials(new Object[] { username, password, procedure_name });
                }
            }
            
            this.globals.setServletUrl(config.getProperty("application_url"));
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return config;
    }

    /**
     * Only keys in property_keys whose applet parameter is set are copied, so an unset parameter
     * is simply missing from the returned Properties.
     */
    private Properties extractPropertiesFromApplet(JApplet applet) {
        Properties config = new Properties();
        
        for(int i=0; i<property_keys.length; i++) {
            String key, value;
            if ((value = applet.getParameter(key = property_keys[i])) != null) {
                config.setProperty(key, value);
            }
        }
        
        return config;
    }
}
