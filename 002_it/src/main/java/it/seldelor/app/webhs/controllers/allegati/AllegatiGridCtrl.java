/*
 * Shows one accertamento's header data and its attached documents in a ZK window, and lets the
 * user upload, open and delete those documents. doAfterCompose sets up the window and calls
 * initGrid, which turns the caller's arg map into credentials and properties and then runs
 * doCerca. doCerca resets the list and calls doRefresh, which loads the accertamento, or builds an
 * unsaved one from properties. showAccertamento then binds the header fields and fills the
 * listbox. Uploads first save an unsaved accertamento, then insert one Documento per file and
 * start an UploaderThread that sends the bytes over FTP. The fields acc, acc_is_new, docs and
 * caribellb are shared by all handlers and must stay consistent.
 */
package it.seldelor.app.webhs.controllers.allegati;

import it.seldelor.app.webhs.AccertamentoSerializer;
import it.seldelor.app.webhs.Formatter;
import it.seldelor.app.webhs.ZkGlobals;
import it.seldelor.util.SeldelorSessionManager;
import it.seldelor.zk.composite_components.SeldelorListModel;
import it.seldelor.zk.composite_components.SeldelorListbox;
import it.seldelor.zk.generic_controllers.SeldelorGridCtrl;
import it.seldelor.zk.util.UtilForBinding;
import it.seldelor.zk.util.UtilForUI;
import it.pisa.seldelor.io.MimeTypes;
import it.pisa.seldelor.io.ProgressInputStream;
import it.pisa.seldelor.io.StringUtils;
import it.pisa.seldelor.isas2.ISASRecord;
import it.pisa.seldelor.jrpc.data.SessionData;
import it.pisa.seldelor.webhs.data.Accertamento;
import it.pisa.seldelor.webhs.data.Documento;
import it.pisa.seldelor.webhs.data.Operatore;
import it.pisa.seldelor.webhs.data.Paziente;
import it.pisa.seldelor.webhs.data.StrutturaSocioSanitaria;
import it.pisa.seldelor.webhs.data.TipoAccertamento;
import it.pisa.seldelor.webhs.thread.WorkerThread;
import it.pisa.seldelor.webhs_ftp.client.FTPLocator;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.zkoss.util.media.Media;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Window;

/**
 * The selected index of caribellb is used directly as an index into docs, so both must list the
 * documents in the same order; showAccertamento and doCancella keep them aligned.
 */
public class AllegatiGridCtrl extends SeldelorGridCtrl {

	private static final long serialVersionUID = 6045424645870787627L;

	public static String myPathFormZul = "~./ui/webhs/accertamento.zul";

	private final ZkGlobals globals;

	/**
	 * Set from arg key ACCERTAMENTO_ID in initGrid and used as the lookup key for the remote get
	 * and as the code stamped on uploaded documents.
	 */
	private String codiceAccertamento;
	private Accertamento acc;
	/**
	 * True when doRefresh found no stored record and built acc locally; insertIfMissing saves it
	 * once and then clears this flag.
	 */
	private boolean acc_is_new;
	/**
	 * Holds the arg entries except username and password, keeping only those whose key and value
	 * are both non-empty, plus the rewritten application_url.
	 */
	private Properties properties;
	public SeldelorListbox caribellb;
	/**
	 * Last document array shown, in listbox row order; it stays null until an accertamento with a
	 * non-null array is displayed.
	 */
	private Documento[] docs;

	public AllegatiGridCtrl() {
		super();
		globals = new ZkGlobals();
	}



	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		Window win = (Window) self;


		win.setVflex("true");



		// When arg holds DETTAGLIO the window is embedded and borderless; otherwise it floats at
		// 80% of the page and can be resized and closed.
		if (arg.containsKey("DETTAGLIO")) {
			win.setTitle("");
			win.setSizable(false);
			win.setClosable(false);
			win.setMode(Window.EMBEDDED);
			win.setPosition("center");
			win.setBorder(false);
			win.setHflex("true");
		} else {
			win.setWidth("80%");
			win.setHeight("80%");
			win.setSizable(true);
			win.setClosable(true);
			win.setMode(Window.OVERLAPPED);
			win.setPosition("center");
			win.setBorder("normal");
		}
		// Runs after super.doAfterCompose, because initGrid reads arg and binds to self, which the
		// base class prepares.
		initGrid();
	}

	public void doCerca() {
		try {
			// doValidaRicerca returns true in this class, so the exclamation only appears if an
			// override returns false.
			boolean criteriMinimi = doValidaRicerca();

			if (!criteriMinimi) {
				UtilForUI.standardExclamation(Labels
						.getLabel("fassiGrid.ricerca.parametriObligatori.msg"));
				return;
			}

			addFiltersParameters();
			// An empty model replaces the old rows before the reload, so rows from an earlier
			// accertamento are not left in the list if doRefresh fails.
			Vector<ISASRecord> vDbr = new Vector<ISASRecord>();
			if (caribellb != null) {
				caribellb.getItems().clear();
				caribellb.setModel(new SeldelorListModel(vDbr));
				caribellb.setItemRenderer(itemRend);
			}
			doRefresh();
		} catch (Exception e) {
			doShowException(e);
		}
	}

	public void doRefresh() {
		try {
			// A null result means nothing is stored under this code yet. In that case a local
			// accertamento is built from properties and flagged as new, so it is saved on the
			// first upload.
			this.acc = globals.getAccertamentoClient().get(
					globals.getCredentials(), codiceAccertamento);
			if (acc == null) {
				acc = AccertamentoSerializer.create_accertamento(properties);
				acc_is_new = true;
			} else
				acc_is_new = false;
			showAccertamento(codiceAccertamento, acc, true);
		} catch (RemoteException e) {
			// The error is logged together with the globals, the code and the properties before it
			// is shown, so the failing request can be traced.
			logger.error(new StringBuilder("Info: ")
					.append(globals)
					.append(" accertamento: ")
					.append(codiceAccertamento)
					.append(" properties: ")
					.append(properties)
					.toString());
			doShowException(e);
		} catch (Exception e) {
			doShowException(e);
		}
	}

	private void showAccertamento(String codiceAccertamento,
			Accertamento acc, boolean pulsante_chiusura) throws Exception {
		try {
			// A failure while clearing is logged and reported, but the display still goes on.
			clear();
		} catch (Exception e) {
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			logger.error(writer.toString());
			String msgEx = Labels.getLabel("exception.generic.error.msg", new String[]{""});
			Messagebox.show(msgEx, Labels.getLabel("messagebox.attention"), Messagebox.OK, Messagebox.ERROR);
		}

		this.codiceAccertamento = codiceAccertamento;
		boolean ok = acc != null;

		Hashtable<String, Object> par = new Hashtable<String, Object>();
		// Without an accertamento, the header comes straight from the caller's arg values and the
		// list stays as clear left it.
		if (!ok) {
			par.put("tipo", arg.get("TIPO_ACCERTAMENTO_CODICE") + " " + arg.get("TIPO_ACCERTAMENTO_DESCRIZIONE"));
			par.put("data", Formatter.mask(arg.get("ACCERTAMENTO_DATA")));
			par.put("descrizione", arg.get("ACCERTAMENTO_EVENTO_SOCIOSAN_DESCRIZIONE"));
			par.put("struttura", arg.get("STRUTTURA_CODICE")+ " " + arg.get("STRUTTURA_DESCRIZIONE"));
			par.put("operatore", arg.get("TIPO_ACCERTAMENTO_CODICE") + " "+ arg.get("TIPO_ACCERTAMENTO_DESCRIZIONE"));
			par.put("assistito", arg.get("ASSISTITO_COGNOME") + " " + arg.get("ASSISTITO_NOME") + " " + arg.get("ASSISTITO_DATA_NASCITA"));
			UtilForBinding.bindValueToComponent(logger, par, self);
			return;
		}
		this.acc = acc;
		String txt;
		TipoAccertamento tipo = acc.getTipoAccertamento();
		// The type text is the masked description, a space, then the code passed through
		// parenthesis_mask; a null type gives an empty string.
		txt = (tipo != null) ? Formatter.mask(tipo.getDescrizioneTipoAccertamento())
				+ " "
				+ Formatter.parenthesis_mask(tipo.getCodiceTipoAccertamento())
				: "";
		par.put("tipo", txt);

		par.put("data", Formatter.mask(acc.getDataAccertamento()));
		par.put("descrizione",Formatter.mask(acc.getDescrizAccertamento()));
        
		StrutturaSocioSanitaria struttura = acc.getStrutturaSocioSanitaria();
		txt = (struttura != null) ? Formatter.mask(struttura.getDescrizioneStruttura())
				+ " "
				+ Formatter.parenthesis_mask(struttura.getCodiceStruttura())
				: "";
		par.put("struttura", txt);
		Operatore op = acc.getOperatore();
		txt = (op != null) ? Formatter.mask(op.getNomeOperatore())
				+ " "
				+ Formatter.mask(op.getCognomeOperatore())
				+ " "
				+ Formatter.parenthesis_mask(op.getCodFisOperatore()) : "";
		par.put("operatore", txt);

		Paziente pz = acc.getPaziente();
		txt = (pz != null) ? Formatter.mask(pz.getNomePaziente())
				+ " "
				+ Formatter.mask(pz.getCognomePaziente())
				+ " "
				+ Formatter.parenthesis_mask(pz.getCodFisPaziente())
				+ ("F".equalsIgnoreCase(pz.getSessoPaziente()) ? " nata il "
						: " nato il ")
				+ Formatter.mask(pz.getDataNascitaPaziente())
				+ " a "
				+ Formatter.mask(pz.getComuneNascitaPaziente()) : "";
		par.put("assistito", txt);
		UtilForBinding.bindDataToComponent(logger, par, self);
		 // This local array shadows the field. The field and the list model are updated only when
		 // the array is non-null.
		 Documento [] docs = acc.getDocumentiAllegati();
		SeldelorListModel <Hashtable> clm = new SeldelorListModel ();
		if (docs != null) {
			Hashtable hashDoc = new Hashtable();
			int n = docs.length;
			for (int i = 0; i < n; i++) {
				hashDoc = getHashDocumento (docs [i]);
				clm.add (hashDoc);
			}
			this.docs = docs;
			caribellb.setModel (clm);
			caribellb.invalidate();
		}

	}
	/**
	 * Builds one row map. The label is the name plus size and extension: for a name referto,
	 * extension pdf and length 2048, left unchanged by mask, the label is referto (pdf, 2 kB). The
	 * extension is used for the icon and type keys, and the raw length for dimensione.
	 */
	private Hashtable getHashDocumento (Documento doc) {
		Hashtable hash = new Hashtable ();
		
		String ext = Formatter.mask(doc.getEstensioneDocumento());
		String label = Formatter.mask(doc.getNomeDocumento());
		Long len = doc.getLunghezzaDocumento();
		if (ext == null || ext.length() == 0) {
			if (len != null)
				label += " (" + pretty_size(len.longValue()) + ")";
			
		}
		else {
			if (len != null)
				label += " (" + ext + ", " + pretty_size(len.longValue()) + ")";
			else
				label += " (" + ext + ")";
		}
		
		hash.put("name", label);
		hash.put("icona", ext);
		hash.put("tipo", ext);
		hash.put("dimensione", len);
		return hash;
	}
	/**
	 * Divides by 1024 with integer division until the value drops below 1024 or GB is reached. For
	 * example, 1536 gives 1 kB, 0 gives 0 bytes, and anything of a terabyte or more stays in GB.
	 * Negative sizes stay in bytes.
	 */
	public static String pretty_size(long size) {
		if (size == 1)
			return "1 byte";
		String[] units = { " bytes", " kB", " MB", " GB" };
		int i = 0;
		while (size >= 1024 && i + 1 < units.length) {
			size /= 1024;
			i++;
		}
		return size + units[i];
	}
	private void clear() throws Exception {
		Vector<ISASRecord> vDbr = new Vector<ISASRecord>();
		if (caribellb != null) {
			caribellb.getItems().clear();
			caribellb.setModel(new SeldelorListModel(vDbr));
			caribellb.setItemRenderer(itemRend);
		}
		// Binding an empty table blanks the header fields.
		UtilForBinding.bindValueToComponent(logger, new Hashtable(), self);
	}
	
	/**
	 * Hook called by doCerca before reloading; it does nothing here.
	 */
	protected void addFiltersParameters() {

	}

	protected boolean doValidaRicerca() throws Exception {
		return true;
	}
	
	/**
	 * The credentials array is username, password, procedure_name in that order. A copy of arg
	 * goes to create_properties, because that method removes username and password from the table
	 * it receives.
	 */
	public void initGrid() {
		itemRend = new DocumentiGridItemRenderer();
		codiceAccertamento = (String) arg.get("ACCERTAMENTO_ID");
		Object [] credentials = new Object [3];
		credentials[0] = (String) arg.get("username");
		credentials[1] = (String) arg.get("password");
		credentials[2] = (String) arg.get("procedure_name");
		globals.setCredentials(credentials);
		globals.setProcedureName((String) arg.get("procedure_name"));
		globals.setISASUser(SeldelorSessionManager.getInstance().getIsasUser());
		try {
			properties = create_properties(new Hashtable(arg));
		} catch (Exception e) {
			// If properties cannot be built, the window becomes read-only and no search runs.
			UtilForBinding.setComponentReadOnly(self, true);
			doShowException(e);
			return;
		}
		// application_url has already had any applet page suffix removed by create_properties.
		globals.setServletUrl(properties.getProperty("application_url"));
		doCerca();
	}
	
	protected void doStampa() {
	};
	protected void doNuovo() {} 
	/**
	 * Reuses the double-click handler, which does not read its event, so passing null is enough.
	 */
	public void onClick$btn_open() {
		try {
			onDoubleClickedItem(null);
		} catch (Exception e) {
			doShowException(e);
		}
	}

	public void onClick$btn_permessi() {
		Hashtable<String, Object> argomenti = new Hashtable<String, Object>();
		argomenti.put("codiceAccertamento", codiceAccertamento);
		argomenti.put("accertamento", acc);
		argomenti.put("globals", globals);
		// arg is merged last, so any arg key matching one of the three entries above replaces it.
		argomenti.putAll(arg);
		Executions.createComponents("~./ui/webhs/permessiAccertamento.zul",
				self, argomenti);
	}

	/**
	 * A null media array raises an exception that the outer catch shows. The outer loop body runs
	 * once because of the break, and the inner loop handles every file.
	 */
	public void onUpload$btn_new(UploadEvent evt) {
		try {
			Media[] media = evt.getMedias();
			if (media == null)
				throw new FileNotFoundException(Labels.getLabel("allegati.msg.nessunFile"));
			UploaderThread uploader [] = new UploaderThread [media.length];
			if (media != null) {
				// The accertamento must exist on the server before documents refer to its code. On
				// failure tryInsertIfMissing has already warned the user, so the method just
				// returns.
				Accertamento acc = tryInsertIfMissing();

				if (acc == null)
					return;
				for (int i = 0; i < media.length; i++) {
					int n_files = media.length;
					byte[] file = null;
					for (int i2 = 0; i2 < n_files; i2++) {
						Documento doc = new Documento();
						try {
							Media m = media[i2];
							doc.setCodiceAccertamento(codiceAccertamento);
							doc.setNomeFile(media[i2].getName());
							if (m.isBinary())
								file = m.getByteData();
							else
								file = m.getStringData().getBytes();
							doc.setLunghezzaDocumento(new Long(file.length));
							// The Documento returned by insert replaces the local one, and its URL
							// becomes the FTP destination for the upload thread.
							doc = globals.getDocumentoClient().insert(
									globals.getCredentials(), doc);
						} catch (RemoteException ex) {
							doShowException(ex);
							// If the remote insert fails, no upload thread starts for this file.
							continue;
						}
						if (file != null) {
							uploader[i2] = new UploaderThread(file, doc);
							uploader[i2].start();
						}
					}
					// The refresh runs right after the threads start, so new rows can appear
					// before their transfers finish.
					doRefresh();
					break;
				}
			}
		} catch (Exception e) {
			doShowException(e);
		}
	}

	public void onClick$btn_delete_row() {

		try {
			// The id is read from the selected item's ht_from_db attribute; with nothing selected
			// the resulting exception is shown by the catch.
			globals.getDocumentoClient().delete(
					globals.getCredentials(),
					(String) ((Hashtable) caribellb.getSelectedItem()
							.getAttribute("ht_from_db")).get("IdDocumento"));
			doRefresh();
		} catch (Exception ex) {
			doShowException(ex);
		} catch (Throwable ex2) {
			doShowException(ex2);
		}
	}

	private void insertIfMissing() throws RemoteException {
		if (acc_is_new) {
			// acc is replaced with the copy the server returns, and the flag is cleared, so the
			// insert happens at most once.
			acc = globals.getAccertamentoClient().insert(
					globals.getCredentials(), acc);
			acc_is_new = false;
		}
	}

	public Accertamento tryInsertIfMissing() {
		try {
			insertIfMissing();
			return acc;
		} catch (RemoteException ex) {
			UtilForUI.standardExclamation(Labels.getLabel(
					"allegati.msg.erroreCreazione", 
					new String [] {this.codiceAccertamento}));
			return null;
		}
	}
	/**
	 * Changes the given table by removing username and password. Entries with an empty key or
	 * value are dropped, and application_url is required or an exception is thrown.
	 */
	private static Properties create_properties(Hashtable table)
			throws Exception {
		table.remove("username");
		table.remove("password");
		Iterator iter = table.entrySet().iterator();
		Properties properties = new Properties();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = entry.getKey() != null ? entry.getKey().toString()
					: "";
			String value = entry.getValue() != null ? entry.getValue()
					.toString() : "";
			if (key.length() != 0 && value.length() != 0)
				properties.setProperty(key, value);
		}
		// the application url is the applet url without the applet page suffix
		String applet_url = (String) table.get("application_url");
		String application_url = applet_url;
		String suffix = "applet/applet.jsp";
		if (applet_url != null && applet_url.endsWith(suffix))
			application_url = applet_url.substring(0, applet_url.length()
					- suffix.length());
		if (application_url == null)
			throw new Exception(Labels.getLabel("allegati.msg.erroreApplicationUrl"));
		properties.setProperty("application_url", application_url);
		return properties;
	}

	public void onDoubleClickedItem(Event event) throws Exception{

			if (caribellb.getSelectedCount() > 0) { 
				int i = caribellb.getSelectedIndex ();
				// Any leading prefix equal to the JRPC endpoint is removed, so the download
				// servlet receives a relative file URL.
				String doc_url = docs[i].getUrlDocumento();

				String jrpc_endpoint = globals.getJrpcEndpoint();
				if (doc_url.startsWith(jrpc_endpoint)) {
					doc_url = doc_url.substring(jrpc_endpoint.length());
				}

				Object credentials = globals.getCredentials();
				String cred_string;
				// An existing session id is reused. Otherwise a login opens a session, so only a
				// session id goes into the URL.
				if (credentials instanceof SessionData)
					cred_string = "session_id="
							+ StringUtils
									.url_quote(((SessionData) credentials)
											.getSessionId());
				else {
					// la password non va nell'URL: con username e password si apre una sessione
					cred_string = "session_id="
							+ StringUtils.url_quote(globals.getLoginClient()
									.login(credentials).getSessionId());
				}

				// The stored MIME type is kept unless it is null or application/octet-stream; then
				// the type found from the extension, if any, replaces it.
				String simple_type = MimeTypes.get(docs[i]
						.getEstensioneDocumento());
				String mime_type = docs[i].getMimeTypeDocumento();
				if (simple_type != null
						&& (mime_type == null || mime_type
								.equals("application/octet-stream")))
					mime_type = simple_type;

				String request_args = "";
				// file_type is sent only when a type more specific than application/octet-stream
				// is known.
				if (mime_type != null
						&& !mime_type.equals("application/octet-stream"))
					request_args = "&file_type="
							+ StringUtils.url_quote(mime_type);

				String download_url = globals.getServletDownloadUrl()
						+ "?"
						+ cred_string
						+ request_args
						+ "&file_url="
						+ StringUtils.url_quote(doc_url)
						+ "&file_name="
						+ StringUtils.url_quote(docs[i].getNomeFile()).replaceAll("%2e", ".");
				try {
					globals.showDocument(
							new URL(Executions.encodeURL(download_url)),
							mime_type, docs[i].getLunghezzaDocumento()
							);
				} catch (Throwable ex) {
						UtilForUI.standardExclamation("Errore nel download del documento");
						ex.printStackTrace();
						return;
				}
			}
	}

	public void onClick$btn_formgrid_delete(Event event) throws Exception {
		String doc_url = "";
				
		if (caribellb.getSelectedCount() > 0) { 
			int i = caribellb.getSelectedIndex ();
			// With nothing selected, the confirmation names an empty file.
			doc_url = docs[i].getNomeFile();
		}

		UtilForUI.standardYesOrNo(Labels.getLabel("allegati.msg.confermaCancellazione",
				new String [] {doc_url}), new EventListener<Event>() {
			public void onEvent(Event event) throws Exception {
				if (Messagebox.ON_YES.equals(event.getName())) {
					doCancella();
				}
			}
		});

	}

	/**
	 * Deletes the selected document on the server, then removes its row and shrinks docs around
	 * the same index so row and array order still match. For example, with three documents and i
	 * equal to 1, rest holds the old docs[0] and docs[2].
	 */
	public void doCancella(){

		try{
			if (caribellb.getSelectedCount() > 0) {				 
				int i = caribellb.getSelectedIndex();
				String doc_url = docs[i].getUrlDocumento();
				String idDocumento = docs[i].getIdDocumento();
				globals.getDocumentoClient().delete(globals.getCredentials(), idDocumento);
				caribellb.removeItemAt(i);
				Documento[] rest = new Documento[docs.length - 1];
				System.arraycopy(docs, 0, rest, 0, i);
				System.arraycopy(docs, i + 1, rest, i, docs.length - i - 1);
				docs = rest;
			}
		} catch (Throwable ex) {
			doShowException(ex);
		}
	}
	
	/**
	 * Streams one document's bytes to the URL of its inserted Documento. work performs the FTP
	 * upload off the UI thread, and atExit shows any exception the run ended with.
	 */
	private class UploaderThread extends WorkerThread {
		private ProgressInputStream src_in;
		private String dst_url;
		private Documento doc;

		private UploaderThread(File src_file, Documento doc)
				throws FileNotFoundException {
			this(new BufferedInputStream(new FileInputStream(src_file)),
					src_file.length(), doc);
		}

		private UploaderThread(byte[] file_data, Documento doc) {
			this(new ByteArrayInputStream(file_data), file_data.length, doc);
		}

		/**
		 * The destination is taken from the Documento as returned by insert, and the source is
		 * wrapped so that progress can be reported to a listener.
		 */
		private UploaderThread(InputStream in, long length, final Documento doc) {
			dst_url = doc.getUrlDocumento();
			src_in = new ProgressInputStream(in, length);
			src_in.addListener(new ProgressInputStream.Listener() {
				public void positionChanged(final int old_percentage,
						final int new_percentage) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
						}
					});

				}

			});
		}

		public void work() throws RemoteException { 

			FTPLocator.connect(dst_url).upload(globals.getCredentials(),
					dst_url, 5,
				0L, src_in);

		}
 
		public void cancel() {
		}
	
		public void atStart() {
		}

		/**
		 * getExitException is null after a normal run, so an error is shown only when work failed.
		 */
		public void atExit() {
			Throwable ex = this.getExitException();
			if (ex != null)
				doShowException (ex);
		}
	}

}
