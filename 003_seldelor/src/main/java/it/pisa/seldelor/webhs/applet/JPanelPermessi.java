/*
 * Shows and edits the access rights of one record: owner, group and a 3x3 read/write/delete mask
 * for owner, group and others. `showPermessiAccertamento` first makes sure the record's tab exists
 * without selecting it and that the record is on the server. It then creates default permissions
 * from the current user if the record has none, fetches the owner and group descriptions through
 * the login client, and fills and lays out the widgets. `save` does the reverse: it turns the
 * selected group and checkboxes into a nine-character mask, updates the record on the server and
 * redisplays the returned record. Only the owner gets enabled controls.
 */
package it.pisa.seldelor.webhs.applet;

import it.pisa.seldelor.isas2.ISASUser;
import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.JISASData;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class JPanelPermessi extends JPanel {
    private static final long serialVersionUID = -8575445164875328430L;

    private final AppletGlobals globals;
    private Accertamento acc;
    /**
     * Group ids in the same order as the combo items; `save` maps the selected index back through
     * this array, so the two must stay aligned.
     */
    private Integer [] gids_vec;
    private boolean pulsante_chiusura;

    /**
     * One shared instance that each helper overwrites and returns. This works because
     * GridBagLayout stores a copy of the constraints when a component is added.
     */
    private final GridBagConstraints constraint = new GridBagConstraints();

    // Pannello a griglia
    private final JPanel pane = new JPanel(new GridBagLayout());

    private final JLabel    jLOwner = ColoriEtichette.blue(new JLabel("Creato da: ", SwingConstants.RIGHT));
    private final JTextField jTOwner = new JTextField();

    private final JLabel    jLGroup = ColoriEtichette.blue(new JLabel("Gruppo: ", SwingConstants.RIGHT));
    private final JComboBox jCGroup = new JComboBox();

    private final JLabel    jLPermessi = ColoriEtichette.blue(new JLabel("Permessi: ", SwingConstants.RIGHT));
    private final JLabel [] jPLPermessi = {
            ColoriEtichette.blue(new JLabel("Proprietario")),
            ColoriEtichette.blue(new JLabel("Gruppo")),
            ColoriEtichette.blue(new JLabel("Altri"))
    };
    /**
     * Rows are owner, group and others, matching `jPLPermessi`; columns are R, W and D.
     */
    private final JCheckBox [][] jCPermessi = new JCheckBox[3][3];

    private final JPanel   jPButtons   = new JPanel();
    private final JButton jBSave = new JButton("Salva");
    private final JButton jBClose = new JButton("Chiudi");

    public JPanelPermessi (AppletGlobals globals) {
        this.globals = globals;
        init_once();
    }

    private void init_once () {

        jTOwner.setEditable(false);
        String [] perm_str = { "R", "W", "D" };
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                jCPermessi[i][j] = new JCheckBox(perm_str[j]);

        this.setLayout(new BorderLayout());
        this.add(pane, BorderLayout.NORTH);
        this.add(jPButtons, BorderLayout.SOUTH);

        jBSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { JPanelPermessi.this.save(); }});

        jBClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { JPanelPermessi.this.close(); }});
    }

    private void init (int numrows) {
    }

    /**
     * Rows 0 and 1 hold owner and group, with `right` spanning columns 1 to 4. The "Permessi"
     * label spans rows 2 to 4 in column 0, the row labels sit in column 1 and the checkboxes in
     * columns 2 to 4.
     */
    private void finish () {
        pane.add(jLOwner, left(0));
        pane.add(jTOwner, right(0));

        pane.add(jLGroup, left(1));
        pane.add(jCGroup,  right(1));

        pane.add(jLPermessi, constraints(0, 2, 1, 3, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST));

        for (int i = 0; i < 3; i++) {
            pane.add(jPLPermessi[i], at(1, i+2));

            for (int j = 0; j < 3; j++)
                pane.add(jCPermessi[i][j], at(j+2, i+2));
        }
    }

    /**
     * Because every show starts here, the buttons and items re-added later are never duplicated.
     */
    private void clear () {

        jCGroup.removeAllItems();

        pane.removeAll();

        jPButtons.removeAll();
    }

    private GridBagConstraints left(int gridy) {
        return constraints(0, gridy, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST);
    }

    private GridBagConstraints right(int gridy) {
        return constraints(1, gridy, 4, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST);
    }

    private GridBagConstraints at(int gridx, int gridy) {
        return constraints(gridx, gridy, 1, 1, 0.0, 0.0, GridBagConstraints.NONE, GridBagConstraints.WEST);
    }

    private GridBagConstraints constraints(
            int gridx, int gridy, int gridwidth, int gridheight,
            double weightx, double weighty, int fill, int anchor) {

        constraint.gridx = gridx;
        constraint.gridy = gridy;
        constraint.gridwidth = gridwidth;
        constraint.gridheight = gridheight;
        constraint.weightx = weightx;
        constraint.weighty = weighty;
        constraint.anchor = anchor;
        constraint.fill = fill;
        // Adds 2 pixels of internal padding on each axis to every cell.
        constraint.ipady = constraint.ipadx = 2;

        return constraint;
    }

    public void showPermessiAccertamento (Accertamento acc, boolean pulsante_chiusura) {
        // `false` keeps this tab selected. If the record cannot be stored on the server, the
        // method stops and leaves the panel unchanged; otherwise it continues with the returned
        // record.
        JPanelAccertamento jp_acc = globals.getPanelWEBHS().createPanelAccertamento(acc, true, false);
        if ((acc = jp_acc.tryInsertIfMissing()) == null) return;

        clear();
        init(6);
        this.acc = acc;
        this.pulsante_chiusura = pulsante_chiusura;

        ISASUser me = globals.getISASUser();
        Integer my_gid = me.getGid(), my_uid = me.getUid();
        String my_mask = me.getUMask();

        JISASData permessi = acc.getPermessiAccertamento();
        // Without permissions, it builds defaults from the current user's uid, gid and umask and
        // stores them in the record, so `save` edits the same object.
        if (permessi == null) acc.setPermessiAccertamento(permessi = new JISASData(acc.getCodiceAccertamento(), my_uid, my_gid, my_mask));

        String owner_descr = ""; Integer owner_uid = permessi.getJisas_uid();
        // If the call fails, the description stays empty and the field reads " (uid 5)" instead of
        // "desc (uid 5)".
        try { owner_descr = globals.getLoginClient().getUserDescription(globals.getCredentials(), owner_uid); }
        catch (RemoteException ex) { ex.printStackTrace(); }

        jTOwner.setText(new StringBuffer(String.valueOf(owner_descr)).append(" (uid ").append(owner_uid).append(')').toString());

        // The TreeSet sorts and removes duplicates: record gid 3, own gid 3 and user groups {1, 3}
        // give [1, 3].
        Set gids = new TreeSet(); Collection gids_descr = null;
        Integer gid = permessi.getJisas_gid();
        boolean is_owner = my_uid.equals(owner_uid);

        gids.add(gid);
        // A non-owner sees only the record's current group; an owner may choose any of their own
        // groups.
        if (is_owner) {
            gids.add(my_gid);
            gids.addAll(me.getGids().keySet());
        }

        gids_vec = (Integer []) gids.toArray(new Integer[gids.size()]);

        try {
            SortedMap gids_map = globals.getLoginClient().getGroupDescriptions(globals.getCredentials(), gids_vec);
            // Ids and their order are replaced by the server map's keys. On failure, the sorted
            // local ids stay and each gets an empty description through the `hasNext` check below.
            gids = gids_map.keySet(); gids_vec = (Integer []) gids.toArray(new Integer[gids.size()]);
            gids_descr = gids_map.values();
        }
        catch (RemoteException ex) { ex.printStackTrace(); gids_descr = new LinkedList(); }

        Iterator key_iter = gids.iterator(), value_iter = gids_descr.iterator();

        while (key_iter.hasNext()) {
            Integer key = (Integer) key_iter.next(); String value = value_iter.hasNext() ? value_iter.next().toString() : "";
            jCGroup.addItem(new StringBuffer(String.valueOf(value)).append(" (gid ").append(key.toString()).append(')').toString());
            // Selects the record's current group. If it is missing, the combo keeps its default
            // selection of the first item added.
            if (gid.equals(key)) jCGroup.setSelectedIndex(jCGroup.getItemCount()-1);
        }

        String mask = permessi.getJisas_mask();
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++) {
                // Position `i*3+j` is read, and any character other than '-' counts as granted.
                // For example, "RWDR--R--" gives the owner all rights and read only to group and
                // others. The mask needs at least nine characters.
                jCPermessi[i][j].setSelected(mask.charAt(i*3+j) != '-');
                jCPermessi[i][j].setEnabled(is_owner);
            }
        // The owner's read right can never be toggled, though its current state is still saved.
        jCPermessi[0][0].setEnabled(false);

        jBSave.setEnabled(is_owner);
        jPButtons.add(jBSave);
        if (pulsante_chiusura) jPButtons.add(jBClose);

        finish();
        pane.revalidate(); jPButtons.revalidate();
    }

    private void save() {
        // Saving is abandoned if the record cannot be stored on the server first.
        JPanelAccertamento jp_acc = globals.getPanelWEBHS().createPanelAccertamento(this.acc, true, false);
        Accertamento acc; if ((acc = jp_acc.tryInsertIfMissing()) == null) return;

        this.acc = acc;

        JISASData permessi = acc.getPermessiAccertamento();
        int gid_index = jCGroup.getSelectedIndex();
        // Ignores -1 (no selection) and any index outside the id array, keeping the previous gid.
        if (gid_index >= 0 && gid_index < gids_vec.length) permessi.setJisas_gid(gids_vec[gid_index]);

        char [] mask = new char[9];
        char [] base = { 'R', 'W', 'D' };
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                mask[i*3+j] = jCPermessi[i][j].isSelected() ? base[j] : '-';

        permessi.setJisas_mask(new String(mask));

        try {
            this.acc = globals.getAccertamentoClient().update(globals.getCredentials(), acc);
            // Rebuilds the whole panel from the record the server returned.
            showPermessiAccertamento(this.acc, pulsante_chiusura);
        }
        catch (RemoteException ex) {
            ErrorMsg.showException(
                    globals.getPanelWEBHS(), null,
                    "Errore durante la scrittura dei permessi",
                    ex);
        }
    }

    /**
     * Removes the tab by the title built from the current record's code.
     */
    private void close() { globals.getPanelWEBHS().removePanelPermessi(acc); }
}
