/*
 * Shows one Accertamento in a panel with three areas: read-only fields for type, date, structure,
 * operator, patient and description at the top, a scrollable grid of attached documents in the
 * middle, and buttons at the bottom. Data arrive through showAccertamento. It either fetches an
 * accertamento by code from the remote client, or takes one as an object that is updated on the
 * server if it already exists there and otherwise kept as new until insertIfMissing stores it.
 * addJDocumento and removeJDocumento keep the on-screen rows, jdoclist and the accertamento's
 * document array in step. Removing the last document deletes a stored accertamento from the
 * server.
 */
package it.pisa.seldelor.webhs.applet;

import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.Documento;
import it.pisa.seldelor.webhs.data.Operatore;
import it.pisa.seldelor.webhs.data.Paziente;
import it.pisa.seldelor.webhs.data.StrutturaSocioSanitaria;
import it.pisa.seldelor.webhs.data.TipoAccertamento;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.text.JTextComponent;

/**
 * JPanel che gestisce l'accertamento.
 */
public class JPanelAccertamento
		extends JPanel
{
	private static final long serialVersionUID = -7871786706368186139L;

	private final AppletGlobals globals;

	/**
	 * Code of the shown accertamento; set even when none was found, so close() can still remove
	 * this panel by it.
	 */
	private String codiceAccertamento;

	/**
	 * Not replaced when a lookup finds nothing; the upload, scanner and permission buttons are
	 * disabled in that case.
	 */
	private Accertamento acc;

	/**
	 * True while the accertamento is not stored on the server: insertIfMissing inserts it and
	 * clears the flag, and deleting it after its last document is removed sets it again.
	 */
	private boolean acc_is_new;

	/**
	 * Whether the Chiudi button is shown; stored by each call of the private showAccertamento.
	 */
	private boolean pulsante_chiusura;

	/** Lista di oggetti JDocumento: */
	private final ArrayList jdoclist = new ArrayList();

	// costruttore: =============================================================
	
	public JPanelAccertamento(AppletGlobals globals)
	{
		this.globals = globals;
		// init_once builds layout and listeners a single time; showAccertamento later only clears
		// and refills the contents.
		init_once();
		init();
	}
	
	public AppletGlobals getGlobals()
	{ return globals; }

	private void init_once()
	{
		this.pane.setLayout(new GridBagLayout());
		this.jPDocs.setLayout(new GridBagLayout());
		this.jScrollDocs.setViewportView(jPDocs);

		Border b = new EtchedBorder();
		JTextComponent[] jtext =
		{
			jTTipoAccertamento,
			jTDataAccertamento,
			jTStruttura, jTOperatore,
			jTAssistito, jTDescrizAccertamento
		};
		for(int i = 0; i < jtext.length; i++)
		{
			jtext[i].setEditable(false);
			jtext[i].setBorder(b);
			jtext[i].setBackground(Color.WHITE);
		};
		jTAssistito.setLineWrap(true);
		jTDescrizAccertamento.setLineWrap(true);

		jScrollDocs.setBorder(null);

		// Upload opens JDocumento's dialog with this panel passed in; the other buttons call
		// methods of this class.
		jBUpload.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {JDocumento.show_upload_dialog(JPanelAccertamento.this, globals);}});
		jBScanner.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {show_scanner_dialog();}});
		jBPermessi.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {show_permessi_dialog();}});
		jBAggiorna.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {reload();}});
		jBChiudi.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {close();}});

		// Chiudi is not added here, because showAccertamento adds or removes it by
		// pulsante_chiusura; Aggiorna gets a listener but is never added to the button row.
		jPButtons.add(jBUpload);
		jPButtons.add(jBScanner);
		jPButtons.add(jBPermessi);

		// Glue on both sides centres the document scroll pane horizontally.
		this.jPWrapScroll.add(Box.createHorizontalGlue());
		this.jPWrapScroll.add(jScrollDocs);
		this.jPWrapScroll.add(Box.createHorizontalGlue());

		setLayout(new BorderLayout());
		add(pane, BorderLayout.NORTH);
		add(jPWrapScroll, BorderLayout.CENTER);
		add(jPButtons, BorderLayout.SOUTH);
	}

	private void init()
	{
	}

	/**
	 * Empties the field grid and the document grid and forgets the JDocumento list; acc and
	 * acc_is_new are left as they are.
	 */
	private void clear()
	{
		pane.removeAll();
		jPDocs.removeAll();
		jdoclist.clear();
	}

	/**
	 * One GridBagConstraints is reused by every constraints call; this works because GridBagLayout
	 * copies the constraints when a component is added, so each result must be passed to add
	 * before the next call.
	 */
	private GridBagConstraints constraint = new GridBagConstraints();

	/**
	 * Shorthand for a one-cell constraint with no vertical weight, anchored west.
	 */
	private GridBagConstraints constraints(int gridx, int gridy, double weightx, int fill)
	{ return constraints(gridx, gridy, 1, 1, weightx, 0.0, fill, GridBagConstraints.WEST); }

	private GridBagConstraints constraints(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int fill, int anchor)
	{
		constraint.gridx = gridx;  constraint.gridy = gridy;
		constraint.gridwidth = gridwidth;  constraint.gridheight = gridheight;
		constraint.weightx = weightx;  constraint.weighty = weighty;
		constraint.anchor = anchor;  constraint.fill = fill;
		// Internal padding of 2 on both axes for every cell.
		constraint.ipady = constraint.ipadx = 2;
		return constraint;
	}

	// accertamento: ============================================================
	
	public String getCodiceAccertamento()
	{ return codiceAccertamento; }

	/**
	 * Stores a new accertamento on the server and replaces acc with the object the server returns;
	 * no effect once it is stored.
	 */
	private void insertIfMissing() throws RemoteException
	{
		if(acc_is_new)
		{
			acc = globals.getAccertamentoClient().insert(globals.getCredentials(), acc);
			acc_is_new = false;
		};
	};

	/**
	 * Returns acc after making sure it is stored. If the remote call fails, it shows an error and
	 * returns null, and acc_is_new stays true so a later call retries.
	 */
	public Accertamento tryInsertIfMissing()
	{
		try
		{
			insertIfMissing();
			return acc;
		}
		catch(RemoteException ex)
		{
			ErrorMsg.showException(globals.getPanelWEBHS(), null, new StringBuffer("Errore durante la creazione sul server dell'accertamento ").append(getCodiceAccertamento()).toString(), ex);
			return null;
		}
	}
	
	/**
	 * Fetches by code. A null result leads to the not-found message, while a RemoteException only
	 * shows an error and leaves the panel as it was.
	 */
	public void showAccertamento(String codiceAccertamento, boolean pulsante_chiusura)
	{
		Accertamento acc;
		try
		{
			acc = globals.getAccertamentoClient().get(globals.getCredentials(), codiceAccertamento);
			showAccertamento(codiceAccertamento, acc, pulsante_chiusura);
		}
		catch(RemoteException ex)
		{
			ErrorMsg.showException(globals.getPanelWEBHS(), null, new StringBuffer("Errore durante la lettura dell'accertamento ").append(codiceAccertamento).toString(), ex);
		};
	}

	public void showAccertamento(Accertamento acc, boolean pulsante_chiusura)
	{
		String codiceAccertamento = acc.getCodiceAccertamento();
		// The object is assumed new until the server confirms its code exists. If exists or update
		// throws, the flag stays true and the given object is still shown. On success, acc becomes
		// the object update returns.
		acc_is_new = true;
		try
		{
			if(globals.getAccertamentoClient().exists(globals.getCredentials(), codiceAccertamento))
			{
				acc = globals.getAccertamentoClient().update(globals.getCredentials(), acc);
				acc_is_new = false;
			};
		}
		catch(RemoteException ex)
		{
			ErrorMsg.showException(globals.getPanelWEBHS(), null, new StringBuffer("Errore durante la ricerca dell'accertamento ").append(codiceAccertamento).toString(), ex);
		};
		showAccertamento(codiceAccertamento, acc, pulsante_chiusura);
	}

	private void showAccertamento(String codiceAccertamento, Accertamento acc, boolean pulsante_chiusura)
	{
		// Both grids are rebuilt from scratch so that a repeated call does not stack rows.
		clear();
		init();

		this.codiceAccertamento = codiceAccertamento;

		boolean ok = acc != null;
		jBUpload.setEnabled(ok);
		jBPermessi.setEnabled(ok);
		jBScanner.setEnabled(ok);

		if(!ok)
		{
			// Not-found case: a centred red message spanning three columns replaces the fields,
			// and only the Chiudi button is updated before returning.
			pane.add(ColoriEtichette.red(new JLabel(new StringBuffer("Accertamento '").append(codiceAccertamento).append("' non trovato!").toString())), constraints(0, 0, 3, 1, 1.0, 1.0, 0, GridBagConstraints.CENTER));
			this.pulsante_chiusura = pulsante_chiusura;
			if(pulsante_chiusura)
				jPButtons.add(jBChiudi);
			else
				jPButtons.remove(jBChiudi);
			jPDocs.revalidate();
			jPButtons.revalidate();
			return;
		};

		this.acc = acc;

		String txt;
		TipoAccertamento tipo = acc.getTipoAccertamento();
		// Description and code are joined with a space; a missing sub-object leaves the field
		// empty.
		if(tipo != null)
			txt = new StringBuffer(String.valueOf(Formatter.mask(tipo.getDescrizioneTipoAccertamento())))
					.append(' ').append(Formatter.parenthesis_mask(tipo.getCodiceTipoAccertamento())).toString();
		else
			txt = "";
		jTTipoAccertamento.setText(txt);

		jTDataAccertamento.setText(Formatter.mask(acc.getDataAccertamento()));
		jTDescrizAccertamento.setText(Formatter.mask(acc.getDescrizAccertamento()));

		StrutturaSocioSanitaria struttura = acc.getStrutturaSocioSanitaria();
		if(struttura != null)
			txt = new StringBuffer(String.valueOf(Formatter.mask(struttura.getDescrizioneStruttura())))
					.append(' ').append(Formatter.parenthesis_mask(struttura.getCodiceStruttura())).toString();
		else
			txt = "";
		jTStruttura.setText(txt);

		Operatore op = acc.getOperatore();
		if(op != null)
			txt = new StringBuffer(String.valueOf(Formatter.mask(op.getNomeOperatore())))
					.append(' ').append(Formatter.mask(op.getCognomeOperatore()))
					.append(' ').append(Formatter.parenthesis_mask(op.getCodFisOperatore())).toString();
		else
			txt = "";
		jTOperatore.setText(txt);

		Paziente pz = acc.getPaziente();
		// Name, surname, fiscal code and birth data make up the line. It reads "nata" only when
		// the sex equals F in either case, and "nato" otherwise, including when the sex is null.
		if(pz != null)
			txt = new StringBuffer(String.valueOf(Formatter.mask(pz.getNomePaziente())))
					.append(' ').append(Formatter.mask(pz.getCognomePaziente()))
					.append(' ').append(Formatter.parenthesis_mask(pz.getCodFisPaziente()))
					.append("F".equalsIgnoreCase(pz.getSessoPaziente()) ? " nata il " : " nato il ")
					.append(Formatter.mask(pz.getDataNascitaPaziente()))
					.append(" a ")
					.append(Formatter.mask(pz.getComuneNascitaPaziente())).toString();
		else
			txt = "";
		jTAssistito.setText(txt);

		// All the pane* aliases refer to pane, so every label/value pair goes into the same grid.
		// The label sits in column 0 with no weight and the value in column 1 takes all extra
		// width; y rises once per pair, giving rows 0 to 5.
		final Container paneData;
		final Container paneStruttura;
		final Container paneOperatore;
		final Container paneAssistito;
		final Container paneDescrizione;

		int y = 0;

		pane.add(jLTipoAccertamento, constraints(0, y, 0.0, GridBagConstraints.HORIZONTAL));
		pane.add(jTTipoAccertamento, constraints(1, y, 1.0, GridBagConstraints.HORIZONTAL));
		paneData = pane; pane.add(jLDataAccertamento, constraints(0, ++y, 0.0, GridBagConstraints.HORIZONTAL));
		paneData.add(jTDataAccertamento, constraints(1, y, 1.0, GridBagConstraints.HORIZONTAL));
		paneStruttura = pane; paneStruttura.add(jLStruttura, constraints(0, ++y, 0.0, GridBagConstraints.HORIZONTAL));
		paneStruttura.add(jTStruttura, constraints(1, y, 1.0, GridBagConstraints.HORIZONTAL));
		paneOperatore = pane; paneOperatore.add(jLOperatore, constraints(0, ++y, 0.0, GridBagConstraints.HORIZONTAL));
		paneOperatore.add(jTOperatore, constraints(1, y, 1.0, GridBagConstraints.HORIZONTAL));
		paneAssistito = pane; paneAssistito.add(jLAssistito, constraints(0, ++y, 0.0, GridBagConstraints.HORIZONTAL));
		paneAssistito.add(jTAssistito, constraints(1, y, 1.0, GridBagConstraints.BOTH));
		paneDescrizione = pane; paneDescrizione.add(jLDescrizAccertamento, constraints(0, ++y, 0.0, GridBagConstraints.HORIZONTAL));
		paneDescrizione.add(jTDescrizAccertamento, constraints(1, y, 1.0, GridBagConstraints.BOTH));

		Documento[] docs;
		JDocumento jdoc;

		// Document i goes to grid row i, and the glue then takes the row after the last one; a
		// null array adds no rows and no glue.
		if((docs = acc.getDocumentiAllegati()) != null)
		{
			int n = docs.length;
			for(int i = 0; i < n; i++)
			{
				jdoc = new JDocumento(docs[i], this, globals);
				putJDocumento(jdoc, jdoclist.size());
				jdoclist.add(jdoc);
			};
			addGlue();
		};

		this.pulsante_chiusura = pulsante_chiusura;
		if(pulsante_chiusura)
			jPButtons.add(jBChiudi);
		else
			jPButtons.remove(jBChiudi);
	}

	/**
	 * Adds a row at the next free index, moves the glue below it, and copies the document array
	 * into one a slot longer. With 2 documents, the new one lands at index 2 of a 3-element array.
	 * acc must already be set.
	 */
	public void addJDocumento(JDocumento jdoc)
	{
		putJDocumento(jdoc, jdoclist.size());
		jdoclist.add(jdoc);
		addGlue();

		Documento[] docs = acc.getDocumentiAllegati();
		int n = docs != null ? docs.length : 0;
		Documento[] docs_new = new Documento[n + 1];
		if(n != 0)
		{
			System.arraycopy(docs, 0, docs_new, 0, n);
		};
		docs_new[n] = jdoc.getDocumento();
		acc.setDocumentiAllegati(docs_new);
	}

	/**
	 * Removing first lets the same glue move to row jdoclist.size(), just under the last document
	 * row; it spans the four document columns and its weights take all spare space, keeping rows
	 * at the top.
	 */
	private void addGlue()
	{
		jPDocs.remove(glue);
		jPDocs.add(glue, constraints(0, jdoclist.size(), 4, 1, 1.0, 1.0, GridBagConstraints.BOTH, GridBagConstraints.CENTER));
		jPDocs.revalidate();
	}

	/**
	 * One row per document: icon, name button, delete button and progress label in columns 0 to 3,
	 * with only the name button stretching.
	 */
	private void putJDocumento(JDocumento jdoc, int y)
	{
		jPDocs.add(jdoc.getIcon(), constraints(0, y, 0.0, GridBagConstraints.NONE));
		jPDocs.add(jdoc.getButtonName(), constraints(1, y, 1.0, GridBagConstraints.HORIZONTAL));
		jPDocs.add(jdoc.getButtonDelete(), constraints(2, y, 0.0, GridBagConstraints.NONE));
		jPDocs.add(jdoc.getLabelProgress(), constraints(3, y, 0.0, GridBagConstraints.NONE));
	}

	/**
	 * The document is removed from the array by identity, not equals. With n = 4 and a match at j
	 * = 1, element 0 is copied, then elements 2 and 3 shift to indices 1 and 2 of a 3-element
	 * array. A missing document leaves the array unchanged.
	 */
	public void removeJDocumento(JDocumento jdoc)
	{
		Documento doc = jdoc.getDocumento();
		Documento[] docs = acc.getDocumentiAllegati();
		int i, j, n;
		if(docs != null && (n = docs.length) != 0)
		{
			j = -1;
			for(i = 0; i < n; i++)
				if(docs[i] == doc)
				{j = i; break;};
			if(j >= 0)
			{
				Documento[] docs_new = new Documento[n - 1];
				if(j > 0)
					System.arraycopy(docs, 0, docs_new, 0, j);
				if(j < n - 1)
					System.arraycopy(docs, j + 1, docs_new, j, n - j - 1);
				acc.setDocumentiAllegati(docs_new);
			};
		};
		// A JDocumento not in jdoclist stops here, after the array update.
		if((i = jdoclist.indexOf(jdoc)) < 0)
			return;

		jdoclist.remove(i);

		int n1 = jdoclist.size();

		// The grid is rebuilt from jdoclist so the remaining rows are renumbered without gaps.
		jPDocs.removeAll();
		for(i = 0; i < n1; i++)
			putJDocumento((JDocumento) jdoclist.get(i), i);
		addGlue();

		// The server record is deleted only when no documents remain and it is stored; acc_is_new
		// then becomes true so the next insertIfMissing creates it again.
		if(n1 != 0 || acc_is_new)
			return;

		try
		{
			globals.getAccertamentoClient().delete(globals.getCredentials(), codiceAccertamento);
			acc_is_new = true;
		}
		catch(RemoteException ex)
		{
			ErrorMsg.showException(globals.getPanelWEBHS(), null, new StringBuffer("Errore durante la cancellazione dell'accertamento ").append(codiceAccertamento).toString(), ex);
		};
	}

	// scanner: =================================================================

	public void show_scanner_dialog()
	{
		// acc is passed as it is, whether or not it has been stored yet.
		globals.getPanelWEBHS().createPanelScanner(this.acc, true);
	}

	// permessi: ================================================================

	public void show_permessi_dialog()
	{
		globals.getPanelWEBHS().createPanelPermessi(this.acc, true);
	}

	// navigazione: =============================================================

	public void reload()
	{
	}

	private void close()
	{
		// Asks the main WEBHS panel to remove the panel registered under this code.
		globals.getPanelWEBHS().removePanelAccertamento(this.codiceAccertamento);
	}

	//===========================================================================

	private final JPanel pane = new JPanel();
	private final JLabel jLTipoAccertamento = ColoriEtichette.blue(new JLabel("Tipo:", SwingConstants.RIGHT));
	private final JTextField jTTipoAccertamento = new JTextField();
	private final JLabel jLDataAccertamento = ColoriEtichette.blue(new JLabel("Data:", SwingConstants.RIGHT));
	private final JTextField jTDataAccertamento = new JTextField();
	private final JLabel jLStruttura = ColoriEtichette.blue(new JLabel("Struttura:", SwingConstants.RIGHT));
	private final JTextField jTStruttura = new JTextField();
	private final JLabel jLOperatore = ColoriEtichette.blue(new JLabel("Operatore:", SwingConstants.RIGHT));
	private final JTextField jTOperatore = new JTextField();
	private final JLabel jLAssistito = ColoriEtichette.blue(new JLabel("Assistito:", SwingConstants.RIGHT));
	private final JTextArea jTAssistito = new JTextArea();
	private final JLabel jLDescrizAccertamento = ColoriEtichette.blue(new JLabel("Descrizione:", SwingConstants.RIGHT));
	private final JTextArea jTDescrizAccertamento = new JTextArea();

	private final JPanel jPDocs = new JPanel();
	/**
	 * Documents scroll vertically only; no horizontal scroll bar is ever shown.
	 */
	private final JScrollPane jScrollDocs = new JScrollPane(jPDocs, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	private final Box jPWrapScroll = Box.createHorizontalBox();
	/**
	 * Empty label used as the filler row below the documents, moved by addGlue.
	 */
	private final Component glue = new JLabel();

	private final JPanel jPButtons = new JPanel();
	private final JButton jBUpload = new JButton("Aggiungi documenti");
	private final JButton jBScanner = new JButton("Acquisisci da scanner");
	private final JButton jBPermessi = new JButton("Permessi");
	private final JButton jBAggiorna = new JButton("Aggiorna");
	private final JButton jBChiudi = new JButton("Chiudi");
}
