/*
 * Hosts the applet's tabbed workspace. `init` fills the shared globals from the given Properties
 * or from applet parameters, logs in with stored credentials or through a login dialog, and then
 * either shows a failure label or passes the configuration to `webhs_command`. Each `createPanel`
 * method looks for a tab by its exact title; if found, it reselects that tab, otherwise it builds
 * a new panel on the same globals, adds it as the last tab and then fills it. The remove methods
 * rebuild the same titles to find panels again. `close` empties every tab, resets the search
 * counter and notifies the registered close listeners.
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

public class JPanelAster extends JPanel implements WEBHSCommands,
        AccertamentoConstants, Constants {
    private static final long serialVersionUID = 8615266379281184739L;

    /**
     * Built with this panel and handed to every child panel; `configure` must fill it before the
     * login step in `init` reads the credentials.
     */
    private final AppletGlobalsAster globals = new AppletGlobalsAster(this);

    private JTabbedPane jtabs;

    /**
     * Created lazily and used as an identity set: key and value are the same listener, so
     * registering one instance twice keeps a single entry. Access is guarded by this object's
     * monitor.
     */
    private IdentityHashMap close_listeners = null;

    /**
     * Does not call `init`, so `init` must run before any other method, because the tab pane is
     * created there.
     */
    public JPanelAster() {
        super();
    }

    public JPanelAster(JApplet applet) {
        this(applet, null);
    }

    /**
     * The applet must be non-null here, since its context is read before `init` runs.
     */
    public JPanelAster(JApplet applet, Properties config) {
        init(applet, applet.getAppletContext(), config);
    }

    public void init(JApplet applet, AppletContext applet_ctx, Properties config) {
        // When `config` is null and an applet is given, `configure` returns a new Properties read
        // from the applet parameters.
        config = configure(applet, applet_ctx, config);

        // Sets this Swing client property on the applet's root pane before any child panel is
        // shown.
        if (applet != null)
            applet.getRootPane().putClientProperty("defeatSystemEventQueueCheck", Boolean.TRUE);

        // Credentials exist only if `configure` found a session id or a full username, password
        // and procedure name; otherwise the login dialog is used. Either way, the outcome is read
        // only through `isLoggedIn` below.
        if (globals.getCredentials() != null) {
            try { globals.login(); }
            catch (RemoteException ex) {
                StringWriter w = new StringWriter();
                PrintWriter p = new PrintWriter(w);
                ex.printStackTrace(p);
                p.flush();
                // A failed login is reported and `init` goes on, leaving the decision to the
                // `isLoggedIn` check.
                ErrorMsg.showException(
                        this,
                        "Errore",
                        "Login fallito",
                        ex);
            }
        }
        else new JDialogLogin(null, globals).setVisible(true);

        jtabs = new JTabbedPane();
        this.setLayout(new BorderLayout());
        this.add(jtabs, BorderLayout.CENTER);

        if (!globals.isLoggedIn()) {
            // Added without a constraint, so BorderLayout places the label in the center position
            // in place of the tab pane.
            this.add(
                    ColoriEtichette.red(new JLabel(
                            "Accesso all'applicazione fallito", JLabel.CENTER)));
            return;
        }
        // `true` allows the free search tab when the configuration names no record, search id or
        // patient.
        webhs_command(config, true);
    }

    /**
     * Keyed by the title, for example "Accertamento A12" for code "A12". An existing tab is only
     * reselected and keeps the close-button setting it was first shown with; a new tab is selected
     * before `showAccertamento` loads it by code.
     */
    public JPanelAccertamento createPanelAccertamento(
            String codiceAccertamento, boolean pulsante_chiusura) {
        String title = new StringBuffer("Accertamento ").append(codiceAccertamento).toString();
        int pos = findTabTitle(title);
        JPanelAccertamento jp_acc;
        if (pos >= 0) {
            jtabs.setSelectedIndex(pos);
            jp_acc = (JPanelAccertamento) jtabs.getComponentAt(pos);
        } else {
            jp_acc = new JPanelAccertamento(globals);
            jtabs.addTab(title, jp_acc);
            jtabs.setSelectedIndex(jtabs.getTabCount() - 1);
            jp_acc.showAccertamento(codiceAccertamento, pulsante_chiusura);
        }
        return jp_acc;
    }

    /**
     * Builds the record from the properties and reuses the tab logic below; `webhs_command` takes
     * this path when both a record id and a fiscal code are given.
     */
    public JPanelAccertamento createPanelAccertamento(
            Properties acc_properties, boolean pulsante_chiusura) {
        Accertamento acc = AccertamentoSerializer.create_accertamento(acc_properties);
        return createPanelAccertamento(acc, pulsante_chiusura);
    }

    public JPanelAccertamento createPanelAccertamento(Accertamento acc,
            boolean pulsante_chiusura) {
        return createPanelAccertamento(acc, pulsante_chiusura, true);
    }

    /**
     * With `select_tab` false, callers such as the permissions panel can fetch or open the record
     * tab without moving the user away from their own tab.
     */
    public JPanelAccertamento createPanelAccertamento(
            Accertamento acc, boolean pulsante_chiusura, boolean select_tab) {
        String codiceAccertamento = acc.getCodiceAccertamento();
        String title = new StringBuffer("Accertamento ").append(codiceAccertamento).toString();
        int pos = findTabTitle(title);
        JPanelAccertamento jp_acc;
        if (pos >= 0) {
            if (select_tab) jtabs.setSelectedIndex(pos);
            jp_acc = (JPanelAccertamento) jtabs.getComponentAt(pos);
        } else {
            jp_acc = new JPanelAccertamento(globals);
            jtabs.addTab(title, jp_acc);
            if (select_tab) jtabs.setSelectedIndex(jtabs.getTabCount() - 1);
            jp_acc.showAccertamento(acc, pulsante_chiusura);
        }
        return jp_acc;
    }

    public JPanelScanner createPanelScanner(Accertamento acc,
            boolean pulsante_chiusura) {
        // `removePanelScanner` must build this same prefix, or the tab can no longer be found.
        String title = new StringBuffer("Acquisizione da scanner per ").append(acc.getCodiceAccertamento()).toString();
        int pos = findTabTitle(title);
        JPanelScanner jp_scanner;
        if (pos >= 0) {
            jtabs.setSelectedIndex(pos);
            jp_scanner = (JPanelScanner) jtabs.getComponentAt(pos);
        } else {
            jp_scanner = new JPanelScanner(globals);
            jtabs.addTab(title, jp_scanner);
            jtabs.setSelectedIndex(jtabs.getTabCount() - 1);
            jp_scanner.showScanner(acc, pulsante_chiusura);
        }
        return jp_scanner;
    }

    public JPanelPermessi createPanelPermessi(Accertamento acc,
            boolean pulsante_chiusura) {
        // Must match the title built in `removePanelPermessi`.
        String title = new StringBuffer("Permessi Accertamento ").append(acc.getCodiceAccertamento()).toString();
        int pos = findTabTitle(title);
        JPanelPermessi jp_perm_acc;
        if (pos >= 0) {
            jtabs.setSelectedIndex(pos);
            jp_perm_acc = (JPanelPermessi) jtabs.getComponentAt(pos);
        } else {
            jp_perm_acc = new JPanelPermessi(globals);
            jtabs.addTab(title, jp_perm_acc);
            jtabs.setSelectedIndex(jtabs.getTabCount() - 1);
            jp_perm_acc.showPermessiAccertamento(acc, pulsante_chiusura);
        }
        return jp_perm_acc;
    }

    public JPanelRisultato createPanelPaziente(String codicePaziente,
            boolean pulsante_chiusura) {
        RicercaAccertamenti ricerca = new RicercaAccertamenti();
        // Turns the code into a prefix pattern unless it already ends in '%': "X" and "X%" both
        // search for "X%". The tab titles differ, though ("Assistito X" versus "Assistito X%"), so
        // the two calls open separate tabs.
        String codice_fiscale = (codicePaziente.endsWith("%")) ? (codicePaziente)
                : (new StringBuffer(String.valueOf(codicePaziente)).append('%').toString());
        ricerca.setCodiceFiscalePaziente(codice_fiscale);
        return createPanelRisultatoRicerca(
                new StringBuffer("Assistito ").append(codicePaziente).toString(), ricerca,
                pulsante_chiusura);
    }

    /**
     * Numbers the anonymous result tabs. It is pre-incremented, so the first title is "Risultato
     * Ricerca 1", and `close` resets it to 0 once all tabs are gone.
     */
    private int serial = 0;

    public JPanelRisultato createPanelRisultatoRicerca(
            RicercaAccertamenti ricerca, boolean pulsante_chiusura) {
        // Each call gets a new number and therefore normally a new tab, unlike the other create
        // methods, which reuse tabs.
        return createPanelRisultatoRicerca(
                new StringBuffer("Risultato Ricerca ").append(++serial).toString(), ricerca,
                pulsante_chiusura);
    }

    private JPanelRisultato createPanelRisultatoRicerca(String title,
            RicercaAccertamenti ricerca, boolean pulsante_chiusura) {
        int pos = findTabTitle(title);
        JPanelRisultato jp_ris;
        if (pos >= 0) {
            jtabs.setSelectedIndex(pos);
            jp_ris = (JPanelRisultato) jtabs.getComponentAt(pos);
        } else {
            jp_ris = new JPanelRisultato(globals);
            jtabs.addTab(title, jp_ris);
            jtabs.setSelectedIndex(jtabs.getTabCount() - 1);
            // The title is also passed to the result panel.
            jp_ris.showRisultato(title, ricerca, pulsante_chiusura);
        }
        return jp_ris;
    }

    public JPanelRicerca createPanelRicerca(boolean pulsante_chiusura) {
        // There is at most one free search tab, since any later call finds this title.
        String title = "Ricerca";
        int pos = findTabTitle(title);
        JPanelRicerca jp_ris;
        if (pos >= 0) {
            jtabs.setSelectedIndex(pos);
            jp_ris = (JPanelRicerca) jtabs.getComponentAt(pos);
        } else {
            jp_ris = new JPanelRicerca(globals);
            jtabs.addTab(title, jp_ris);
            jtabs.setSelectedIndex(jtabs.getTabCount() - 1);
            jp_ris.showRicerca(title, pulsante_chiusura);
        }
        return jp_ris;
    }

    /**
     * Checks keys in a fixed order. With ACCERTAMENTO_ID set, it creates a new record from the
     * properties if ASSISTITO_CODICE_FISCALE is also set, or else loads the record by id.
     * Otherwise RICERCA_ACCERTAMENTO_ID runs a search by id, then the fiscal code alone opens a
     * patient search, then the free search if allowed, else it returns null.
     */
    public JPanel webhs_command(Properties prop, boolean ricerca_libera) {
        // A hidden panel first drops every tab and notifies listeners, so the command starts from
        // an empty workspace.
        if (!this.isVisible())
            close(); // Rimuove tutti i pannelli e notifica

        String codiceAccertamento = prop.getProperty("ACCERTAMENTO_ID");
        String codFiscalePaziente = prop.getProperty("ASSISTITO_CODICE_FISCALE");

        JPanel ret;
        if (codiceAccertamento != null) {
            if (codFiscalePaziente != null) {
                // deve creare un nuovo accertamento
                ret = createPanelAccertamento(prop, true);
            } else
                ret = createPanelAccertamento(codiceAccertamento, true);
        } else if ((codiceAccertamento = prop
                .getProperty("RICERCA_ACCERTAMENTO_ID")) != null) {
            RicercaAccertamenti ricerca = new RicercaAccertamenti();
            ricerca.setCodiceAccertamento(codiceAccertamento);
            ret = createPanelRisultatoRicerca(ricerca, true);
        } else if (codFiscalePaziente != null) {
            ret = createPanelPaziente(codFiscalePaziente, true);
        } else if (ricerca_libera) {
            ret = createPanelRicerca(true);
        } else
            ret = null;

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
     * An unknown title is ignored. Removing the last tab calls `close`, so listeners learn that
     * the workspace is now empty.
     */
    public void removePanel(String title) {
        int pos = findTabTitle(title);
        if (pos >= 0) {
            jtabs.removeTabAt(pos);
            if (jtabs.getTabCount() == 0)
                close(); // Rimuove tutti i pannelli e notifica
        }
    }

    private void removeAllPanels() {
        // Goes from the end so the indexes of the tabs still to be removed do not shift; no
        // listener is notified here.
        for (int i = jtabs.getTabCount() - 1; i >= 0; i--)
            jtabs.removeTabAt(i);
    }

    // Restituisce l'indice della scheda con quel titolo, -1 se assente
    private int findTabTitle(String title) {
        if (title != null) {
            int n = jtabs.getTabCount();
            // A linear scan in which the first equal title wins; the create methods check before
            // adding, so they never add a duplicate title.
            for (int i = 0; i < n; i++)
                if (title.equals(jtabs.getTitleAt(i)))
                    return i;
            return -1;
        }
        else return -1;
    }

    public synchronized void addCloseListener(PropertyChangeListener l) {
        if (close_listeners == null)
            close_listeners = new IdentityHashMap();

        close_listeners.put(l, l);
    }

    public synchronized void removeCloseListener(PropertyChangeListener l) {
        if (close_listeners != null)
            close_listeners.remove(l);
    }

    /**
     * Resets the counter and removes every tab. It then copies the listeners under the lock and
     * calls them outside it, so a listener can add or remove listeners without changing the array
     * being walked.
     */
    public void close() {
        serial = 0;
        removeAllPanels();

        PropertyChangeListener [] listeners = null;
        int n = 0;
        synchronized(this) {
            if (close_listeners != null &&
                    (n = close_listeners.size()) != 0)
                listeners = (PropertyChangeListener [])
                        close_listeners.keySet().toArray(new PropertyChangeListener[n]);
        }

        if (listeners != null && n != 0) {
            PropertyChangeEvent ev = new PropertyChangeEvent(this, "closed", Boolean.FALSE, Boolean.TRUE);
            for (int i=0; i < n; i++) {
                // Any Throwable from a listener is swallowed so the remaining listeners still run.
                try { listeners[ i ].propertyChange(ev); }
                catch (Throwable ex) { }
            }
        }
    }

    /**
     * Stores the applet and context first, then reads `config`. A session id takes precedence;
     * otherwise credentials are set only when username, password and procedure name are all
     * present. Any exception is printed and `config` is returned as it stands.
     */
    private Properties configure(JApplet applet, AppletContext applet_ctx, Properties config) {
        globals.setApplet(applet);
        globals.setAppletContext(applet_ctx);

        if (config == null && applet != null)
            config = extractPropertiesFromApplet(applet);

        try {
            URLViewerRegistry viewer_registry = new URLViewerRegistry();
            viewer_registry.init(globals);
            globals.setUrlViewersRegistry(viewer_registry);

            String procedure_name = config.getProperty("procedure_name");
            globals.setProcedureName(procedure_name);

            String session_id = config.getProperty("session_id");
            if (session_id != null)
                globals.setCredentials(new SessionData(session_id));
            else {
                String username = config.getProperty("username");
                String password = config.getProperty("password");
                if (username != null && password != null && procedure_name != null)
                    globals.setCredentials(new Object[]{username, password, procedure_name});
            }

            // Set last, so it stays unset if an earlier step throws.
            globals.setServletUrl(config.getProperty("application_url"));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return config;
    }

    private Properties extractPropertiesFromApplet(JApplet applet) {
        Properties config = new Properties();
        // Only keys listed in `Constants.property_keys` are read. Absent parameters are skipped,
        // so later `getProperty` calls on them return null.
        for (int i = 0; i < Constants.property_keys.length; i++) {
            String key, value;
            if ((value = applet.getParameter(key = Constants.property_keys[i])) != null)
                config.setProperty(key, value);
        }

        return config;
    }

    public AppletGlobals getGlobals() { return globals; }
}
