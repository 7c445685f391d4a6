/*
 * Shows the accertamenti returned by a remote search as a sortable five-column table split into
 * pages. showRisultato asks the client held by globals for the matches, and showAccertamenti
 * rebuilds the panel. It wraps every result in a JAccertamento kept in jacclist, copies the first
 * page into the table model, and adds previous/next buttons and a counter only when there is more
 * than one page. Clicks on the header and actions of the header buttons both go to sort, which
 * reorders jacclist and redraws the current page through showRange. paginate_from is the page
 * offset shared by previous, next and sort.
 */
package it.pisa.seldelor.webhs.applet;

import it.pisa.seldelor.webhs.common.AccertamentoInterface;
import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.RicercaAccertamenti;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class JPanelRisultato_broken extends JPanelRisultato {
    
    private static final long serialVersionUID = -6902645886168280844L;

    /**
     * Page size: the table holds at most 15 rows at a time, and the navigation controls are built
     * only when the result count is above it.
     */
    private static final int paginate_count = 15;
    
    private final AppletGlobals globals;
        
    private String title;
    
    /**
     * Every result of the last search, in the current sort order; the table model only ever holds
     * a copy of one page of it.
     */
    private final ArrayList jacclist = new ArrayList();
    
    private final JButton jBAssistito = new JButton("Assistito", Icons.noArrowIcon);
    private final JButton jBDataAccertamento = new JButton("Data", Icons.upArrowIcon);
    private final JButton jBLuogoAccertamento = new JButton("Luogo", Icons.noArrowIcon);
    private final JButton jBTipoAccertamento = new JButton("Tipo", Icons.noArrowIcon);
    private final JButton jBDescrizAccertamento = new JButton("Descrizione", Icons.noArrowIcon);
    /**
     * Column currently sorted on; it starts on the Data button, the only one created with the up
     * arrow, so the first sort on another column clears Data's arrow.
     */
    private JButton key = jBDataAccertamento;
    /**
     * The order here is the model column order and the index passed to setCompareKey, so buttons,
     * table columns and putJAccertamento's row values must stay aligned.
     */
    private final JButton[] buttons = { jBAssistito, jBDataAccertamento, jBLuogoAccertamento, jBTipoAccertamento, jBDescrizAccertamento };

    private final DefaultTableModel jTAccsModel = new DefaultTableModel(0, 5);
    private final JTable jTAccs = new JTable(jTAccsModel);
    private final JScrollPane jScrollAccs = new JScrollPane(jTAccs, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    
    private final JPanel jPButtons = new JPanel();
    
    private JButton jBChiudi;
    private JButton jBPrev;
    private JButton jBNext;
    
    private final JLabel jBCount = ColoriEtichette.blue(new JLabel("", JLabel.CENTER));
    
    /**
     * Index in jacclist of the first row on screen; clear resets it to 0 before a new result is
     * shown.
     */
    private int paginate_from;

    public JPanelRisultato_broken(AppletGlobals globals) {
        super(globals);
        this.globals = globals;
        
        init_once();
        
        init();
    }
    
    /**
     * Run once from the constructor. The buttons become the column identifiers, which lets the
     * header renderer hand back the button itself as the header cell.
     */
    private void init_once() {
        this.jTAccsModel.setColumnIdentifiers(this.buttons);
        this.jTAccs.getTableHeader().setDefaultRenderer(new TableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // value is the column identifier, that is, the JButton from buttons, so the header
                // paints the button with its arrow. A button used only as a renderer receives no
                // clicks, which is why the mouse listener below exists.
                return (JButton)value;
            }
        });
        this.jTAccs.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // columnAtPoint gives -1 outside every column. The conversion to the model index
                // keeps the right button if the user has dragged columns into another order.
                int col = jTAccs.getTableHeader().columnAtPoint(e.getPoint());
                if (col < 0) return;
                sort(buttons[jTAccs.convertColumnIndexToModel(col)]);
                // Repaint so the header shows the arrow icons that sort has just changed.
                jTAccs.getTableHeader().repaint();
            }
        });
        this.jScrollAccs.setViewportView(this.jTAccs);
        this.jScrollAccs.setBorder(null);

        // Shared by all five buttons; the source of the event is the button, which is the sort key
        // itself.
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JButton button = (JButton)e.getSource();
                sort(button);
            }
        };
        for(int i=0; i<this.buttons.length; i++) {
            this.buttons[i].setHorizontalTextPosition(SwingConstants.LEFT);
            this.buttons[i].setBorder(null);
            this.buttons[i].addActionListener(l);
        }
    }
    
    private void init() {
    }
    
    /**
     * Empties the panel, the table model, the result list and the button strip, and goes back to
     * the first page, so every new result starts from an empty state.
     */
    private void clear() {
        removeAll();
        this.jTAccsModel.setRowCount(0);
        this.jacclist.clear();
        this.jPButtons.removeAll();
        this.jBChiudi = null;
        this.paginate_from = 0;
    }

    /**
     * The title is kept so close can remove this tab by name. A RemoteException is only printed,
     * and the panel is then left as it was.
     */
    public void showRisultato(String title, RicercaAccertamenti ricerca, boolean pulsante_chiusura) {
        this.title = title;
        
        try {
            AccertamentoInterface client = globals.getAccertamentoClient();
            Accertamento[] acc = client.find(globals.getCredentials(), ricerca);
            showAccertamenti(acc, pulsante_chiusura);
        } catch(RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The close button is added first; in the paged case it is taken out and added again so that
     * it ends up after the navigation controls.
     */
    private void showAccertamenti(Accertamento[] accs, boolean pulsante_chiusura) {
        clear();
        init();
        
        Container pane = this;
        pane.setLayout(new BorderLayout());

        if (pulsante_chiusura) {
            this.jBChiudi = new JButton("Chiudi");
            this.jBChiudi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    close();
                }
            });
            this.jPButtons.add(this.jBChiudi);
            pane.add(this.jPButtons, BorderLayout.SOUTH);
        }
        
        // A null or empty array shows only the red message; the close button stays if it was
        // requested.
        if (accs == null || accs.length == 0) {
            pane.add(ColoriEtichette.red(new JLabel("Nessun accertamento trovato", JLabel.CENTER)), BorderLayout.CENTER);
            return;
        }
        
        int n = accs.length;
        // Every result is wrapped, but only the first page goes into the table: with 40 results,
        // jacclist holds 40 and the model holds rows 1 to 15.
        for(int i=0; i<n; i++) {
            JAccertamento jacc = new JAccertamento(accs[i], this, globals);
            this.jacclist.add(jacc);
            if (i < paginate_count) putJAccertamento(jacc, i + 1);
        }
        addGlue();
        pane.add(jScrollAccs, BorderLayout.CENTER);
        // With 40 results the counter reads "1-15 di 40"; previous starts disabled because the
        // offset is 0, and next keeps the default enabled state.
        if (accs.length > paginate_count) {
            this.jBPrev = new JButton(Icons.leftArrowIcon);
            this.jBPrev.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    previous();
                }
            });
            this.paginate_from = 0;
            this.jBPrev.setEnabled(false);
            this.jBCount.setText(new StringBuffer("1-").append(paginate_count).append(" di ").append(accs.length).toString());
            this.jBNext = new JButton(Icons.rightArrowIcon);
            this.jBNext.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    next();
                }
            });
            // This removal and the re-add below give the order previous, counter, next, Chiudi.
            if (this.jBChiudi != null) this.jPButtons.remove(this.jBChiudi);
            this.jPButtons.add(this.jBPrev);
            this.jPButtons.add(this.jBCount);
            this.jPButtons.add(this.jBNext);
            if (this.jBChiudi != null) this.jPButtons.add(this.jBChiudi);
            pane.add(this.jPButtons, BorderLayout.SOUTH);
        }
    }
    
    /**
     * Appends one row whose cells are the label texts of the JAccertamento, in the same order as
     * the columns.
     */
    private void putJAccertamento(JAccertamento jacc, int y) {
        this.jTAccsModel.addRow(new Object[] {
            jacc.getPaziente().getText(),
            jacc.getData().getText(),
            jacc.getLuogo().getText(),
            jacc.getTipo().getText(),
            jacc.getDescrizione().getText()
        });
    }

    private void addGlue() {
    }
    
    /**
     * Goes back one page and clamps at 0, so from offset 15 it returns to 0, and at 0 it does
     * nothing.
     */
    private void previous() {
        if (this.paginate_from <= 0) return;
        this.paginate_from -= paginate_count;
        if (this.paginate_from < 0) this.paginate_from = 0;
        showRange(this.paginate_from);
    }

    /**
     * Does nothing once the offset reaches size minus 15. With 40 results the offset moves 0, 15,
     * 30, and at 30 the guard stops it because 30 >= 25, leaving rows 31 to 40 on screen.
     */
    private void next() {
        if (this.paginate_from >= this.jacclist.size() - paginate_count) return;
        this.paginate_from += paginate_count;
        if (this.paginate_from > this.jacclist.size()) this.paginate_from = this.jacclist.size() - paginate_count;
        showRange(this.paginate_from);
    }

    /**
     * Rebuilds the model from jacclist starting at the given offset. end is capped at the list
     * size, so the last page can be short: offset 30 with 40 results shows 10 rows.
     */
    private void showRange(int paginate_from) {
        this.jTAccsModel.setRowCount(0);

        int end = Math.min(this.jacclist.size(), paginate_count + paginate_from);
        for (int i=paginate_from; i<end; i++) {
            JAccertamento jacc = (JAccertamento)this.jacclist.get(i);
            putJAccertamento(jacc, i - paginate_from + 1);
        }
        addGlue();
        // The navigation controls exist only when the results fill more than one page. With offset
        // 30 of 40 the counter reads "31-40 di 40", previous is enabled and next is disabled.
        if (this.jacclist.size() > paginate_count) {
            this.jBCount.setText(new StringBuffer(String.valueOf(paginate_from + 1)).append("-").append(end).append(" di ").append(this.jacclist.size()).toString());
            this.jBPrev.setEnabled(paginate_from > 0);
            this.jBNext.setEnabled(paginate_from < this.jacclist.size() - paginate_count);
        }
    }
    
    /**
     * Clicking a column that shows no arrow or the down arrow makes it ascending (up arrow);
     * clicking it again makes it descending. The previous key column loses its arrow, so only one
     * column shows a direction.
     */
    private void sort(JButton key) {
        Icon icon = key.getIcon();
        if (icon == Icons.noArrowIcon || icon == Icons.downArrowIcon) icon = Icons.upArrowIcon; else icon = Icons.downArrowIcon;
        key.setIcon(icon);
        if (this.key != key) {
            this.key.setIcon(Icons.noArrowIcon);
            this.key = key;
        }
        int key_i;
        // Linear search for the index of the button; if it is not one of buttons the method stops
        // here, after the icons have already changed.
        for(key_i=0; key_i<this.buttons.length && this.buttons[key_i] != key; key_i++);
        if (key_i == this.buttons.length) return;
        Object[] vec = this.jacclist.toArray();
        // The up arrow means ascending is true.
        boolean ascending = icon == Icons.upArrowIcon;
        for(int i=0; i<vec.length; i++) {
            JAccertamento jacc = (JAccertamento)vec[i];
            // Each element is told which column and direction to compare on; Arrays.sort below
            // depends on that comparison.
            jacc.setCompareKey(key_i, ascending);
        }
        // Arrays.sort on objects is stable, so rows with equal keys keep the order from the
        // previous sort.
        Arrays.sort(vec);
        this.jacclist.clear();
        this.jacclist.addAll(Arrays.asList(vec));
        // The offset is kept, so the user stays at the same page position, now showing the newly
        // ordered rows.
        showRange(this.paginate_from);
    }
    
    /**
     * Removes the tab whose title matches the one passed to showRisultato.
     */
    private void close() {
        this.globals.getPanelWEBHS().removePanel(this.title);
    }
}
