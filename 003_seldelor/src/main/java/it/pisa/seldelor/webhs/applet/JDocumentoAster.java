/*
 * Shows one attached document as a row of Swing controls (type icon, name button, delete button,
 * progress label) and drives its life against the remote document service. An upload runs in two
 * steps. First a document record is inserted on the server, and the record it returns carries the
 * URL that becomes the upload target. Then an UploaderThread streams the bytes there, posting
 * percentages to the Swing event thread, and name and icon stay disabled from insertion until the
 * upload completes. A download builds a servlet URL with a session id, and a delete cancels any
 * running upload before removing the record.
 */
package it.pisa.seldelor.webhs.applet;

import it.pisa.seldelor.io.MimeTypes;
import it.pisa.seldelor.io.ProgressInputStream;
import it.pisa.seldelor.io.StringUtils;
import it.pisa.seldelor.jrpc.data.SessionData;
import it.pisa.seldelor.webhs.data.Documento;
import it.pisa.seldelor.webhs.thread.WorkerThread;
import it.pisa.seldelor.webhs_ftp.client.FTPLocator;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/* Classe JDocumentoAster: riga di un documento allegato, con i
	pulsanti per il download e la cancellazione e l'upload in
	background con indicazione dell'avanzamento.
*/
public class JDocumentoAster {
	private static final Dimension dim27x22 = new Dimension(27, 22);
	private static final Dimension dim35x22 = new Dimension(35, 22);
	private static final Dimension dim200x22 = new Dimension(200, 22);

	private final AppletGlobals globals;
	private final JPanelAster jpanel;
	private final Documento doc;

	private final JButton icon = new JButton();
	private final JButton name = new JButton();
	private final JButton delete = new JButton(Icons.deleteIcon);
	private final JLabel progress = ColoriEtichette.blue(new JLabel());

	/**
	 * Set when a background upload starts and cleared by the worker itself in atExit. The delete
	 * action reads it to cancel an upload in progress, and it is null whenever no upload is
	 * running.
	 */
	private UploaderThread uploader = null;


	public JDocumentoAster(Documento doc, JPanelAster jpanel, AppletGlobals globals) {
		this.doc = doc;
		this.jpanel = jpanel;
		this.globals = globals;

		String ext = Formatter.mask(doc.getEstensioneDocumento());
		String label = Formatter.mask(doc.getNomeDocumento());
		Long len = doc.getLunghezzaDocumento();

		// With extension "pdf", length 2048 and name "referto", the caption becomes "referto (pdf,
		// 2 kB)". With no extension only the size is appended, and with no length only the
		// extension.
		if (ext == null || ext.length() == 0) {
			if (len != null)
				label = label + " (" + pretty_size(len.longValue()) + ')';
		}
		else {
			if (len != null)
				label = label + " (" + ext + ", " + pretty_size(len.longValue()) + ')';
			else
				label = label + " (" + ext + ')';
		}

		name.setText(label);
		icon.setIcon(Icons.get(ext));

		// Icon and name share this listener, so clicking either one starts a download.
		ActionListener download_action = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				show_download_dialog();
			}
		};
		icon.setBorder(null);
		icon.setPreferredSize(dim27x22);
		icon.addActionListener(download_action);

		name.setPreferredSize(dim200x22);
		name.setHorizontalAlignment(SwingConstants.LEFT);
		name.addActionListener(download_action);

		delete.setBorder(null);
		delete.setPreferredSize(dim27x22);
		delete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { show_delete_dialog(); }
		});

		progress.setBorder(null);
		progress.setPreferredSize(dim35x22);
	}


	/**
	 * Divides by 1024 with integer truncation until the value is below 1024 or the unit reaches
	 * GB. So 1536 gives "1 kB", 5000000 gives "4 MB" (5000000/1024=4882, then 4882/1024=4), and
	 * sizes past GB stay in GB. Only exactly 1 takes the singular, and 0 gives "0 bytes".
	 */
	public static String pretty_size(long size) {
		if (size == 1)
			return "1 byte";

		final String[] _units = { " bytes", " kB", " MB", " GB" };
		int i = 0;
		while (size >= 1024 && i + 1 < _units.length) {
			size /= 1024;
			++i;
		}

		return size + _units[i];
	}


	public JButton getIcon() { return icon; }
	public JButton getButtonName() { return name; }
	public JButton getButtonDelete() { return delete; }
	public JLabel getLabelProgress() { return progress; }
	public Documento getDocumento() { return doc; }


	/**
	 * Builds the download servlet URL from the document's relative URL, a session id, an optional
	 * MIME type and the file name, then hands it to globals.showDocument. A failed login or a
	 * failed show is reported in a dialog and ends the method.
	 */
	private void show_download_dialog() {
		// Toglie dall'URL del documento il prefisso del JRPC endpoint
		String doc_url = doc.getUrlDocumento();
		String jrpc_endpoint = globals.getJrpcEndpoint();
		// Only a leading endpoint is removed; a URL that does not start with it is sent whole in
		// file_url.
		if (doc_url.startsWith(jrpc_endpoint))
			doc_url = doc_url.substring(jrpc_endpoint.length());

		// Prepara la query string con le credenziali
		Object credentials = globals.getCredentials();
		String cred_string;
		if (credentials instanceof SessionData) {
			cred_string = new StringBuffer()
				.append("session_id=")
				.append(StringUtils.url_quote(((SessionData) credentials).getSessionId()))
				.toString();
		}
		else {
			// La password non va nell'URL: con username e password si apre una sessione
			try {
				// Any credentials object other than SessionData is exchanged for a new session
				// through the login client, so each such download makes one login call.
				cred_string = new StringBuffer()
					.append("session_id=")
					.append(StringUtils.url_quote(globals.getLoginClient().login(credentials).getSessionId()))
					.toString();
			}
			catch (RemoteException ex) {
				ErrorMsg.showException(globals.getPanelWEBHS(), null, "Errore nel download del documento", ex);
				return;
			}
		}

		/* Sceglie un mime-type in base all'estensione del file
			se quello del documento manca o e` 'application/octet-stream'.
		*/
		String simple_type = MimeTypes.get(doc.getEstensioneDocumento());
		String mime_type = doc.getMimeTypeDocumento();
		// A stored type of application/octet-stream, or none, is replaced when MimeTypes knows the
		// extension; a specific stored type is kept even if the extension maps elsewhere.
		if (simple_type != null &&
			(mime_type == null || mime_type.equals("application/octet-stream")))
				mime_type = simple_type;

		// Prepara il file type request field
		String request_args = "";
		// file_type is left out when no type is known or only the generic octet-stream remains.
		if (mime_type != null && !mime_type.equals("application/octet-stream")) {
			request_args = new StringBuffer()
				.append("&file_type=")
				.append(StringUtils.url_quote(mime_type))
				.toString();
		}

		/* Prepara l'URL del servizio, comprendente il nome del file.
			Nel nome del file i '%2e' vengono riportati a '.'.
		*/
		String download_url = new StringBuffer()
			.append(globals.getServletDownloadUrl())
			.append("?")
			.append(cred_string)
			.append(request_args)
			.append("&file_url=")
			.append(StringUtils.url_quote(doc_url))
			.append("&file_name=")
			.append(StringUtils.url_quote(doc.getNomeFile()).replaceAll("%2e", "."))
			.toString();

		try {
			globals.showDocument(
				new URL(download_url),
				mime_type,
				doc.getLunghezzaDocumento()
			);
		}
		catch (Throwable ex) {
			ErrorMsg.showException(
				globals.getPanelWEBHS(),
				null,
				"Errore nel download del documento",
				ex
			);
		}
	}



	/**
	 * Runs in doPrivileged, so the chooser and the local file reads use this code's own
	 * permissions rather than its callers'. Returns null when the dialog is cancelled or nothing
	 * is selected. Otherwise it returns, in selection order, the rows whose uploads actually
	 * started, which may be an empty array.
	 */
	public static JDocumentoAster[] show_upload_dialog(final JPanelAster jpanel, final AppletGlobals globals) {
		return (JDocumentoAster[]) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				JFileChooser chooser = globals.getJFileChooser();
				chooser.setDialogType(JFileChooser.OPEN_DIALOG);

				chooser.setMultiSelectionEnabled(true);
				int confirmed = chooser.showDialog(globals.getPanelWEBHS(), null);
				// The browsed directory is stored even when the dialog is cancelled.
				globals.setCurrentDir(chooser.getCurrentDirectory());

				File[] src_files;

				if (
					confirmed == JFileChooser.APPROVE_OPTION &&
					(src_files = chooser.getSelectedFiles()) != null &&
					src_files.length != 0
				) {
					// Fase 1 - creazione dei JDocumento senza l'upload effettivo
					int n_files = src_files.length;
					JDocumentoAster[] jdocs = new JDocumentoAster[n_files];
					int i;
					for (i = 0; i < src_files.length; ++i) {
						// Stops at the first insert that fails. n_files then counts only the
						// records created before it, and later files are neither inserted nor
						// uploaded.
						if ((jdocs[i] = newJDocumento(src_files[i], jpanel)) == null) {
							n_files = i;
							break;
						}
					}

					// Fase 2 - avvio degli upload in background
					for (i = 0; i < n_files; ++i) {
						try {
							jdocs[i].start_background_upload(src_files[i]);
						}
						catch (FileNotFoundException ex) {
							showFileException("Errore durante l'upload del file", src_files[i], ex, globals);
							// Once a file cannot be opened, its record and every later inserted
							// record are deleted on the server, while uploads already started for
							// earlier files keep running. Each failed deletion is reported on its
							// own and the loop goes on.
							for (int j = i; j < n_files; ++j) {
								try {
									globals.getDocumentoClient().delete(
										globals.getCredentials(),
										jdocs[j].doc.getIdDocumento()
									);
								}
								catch (Exception e) {
									showFileException("Errore durante la cancellazione del file", src_files[j], e, globals);
								}
							}
							n_files = i;
							break;
						}
					}

					// Se ho ricevuto un'eccezione ritorno solo i thread realmente avviati
					if (i < jdocs.length) {
						n_files = i;
						JDocumentoAster[] tmp = new JDocumentoAster[i];
						System.arraycopy(jdocs, 0, tmp, 0, i);
						jdocs = tmp;
					}

					return jdocs;
				}

				return null;
			}
		});
	}


	/**
	 * Falls back to the bare name if the canonical path cannot be resolved, and passes a null
	 * length for a file that does not exist.
	 */
	private static JDocumentoAster newJDocumento(
		File src_file,
		JPanelAster jpanel
	) {
		String file_name = src_file.getName();
		String file_path = file_name;

		try {
			file_path = src_file.getCanonicalPath();
		}
		catch (IOException e) {}

		Long file_data_length = src_file.exists() ? new Long(src_file.length()) : null;

		return newJDocumento(file_name, file_path, file_data_length, jpanel);
	}



	/**
	 * Entry point for data not read from a chosen file, such as a byte array later given to
	 * start_background_upload(byte[]). The name doubles as the path, and the server insert runs
	 * privileged.
	 */
	public static JDocumentoAster newJDocumento(
		final String file_name,
		final Long file_data_length,
		final JPanelAster jpanel
	) {
		return (JDocumentoAster) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return newJDocumento(file_name, file_name, file_data_length, jpanel);
			}
		});
	}


	/**
	 * Inserts a new record on the server and wraps the record the server returns, which holds the
	 * id and URL used later by upload and delete. If the insert fails, it shows an error and
	 * returns null.
	 */
	private static JDocumentoAster newJDocumento(
		String file_name,
		String file_path,
		Long file_data_length,
		JPanelAster jpanel
	) {
		Documento doc = new Documento();
		doc.setCodiceAccertamento("VFR CODICE DOCUMENTO");
		doc.setNomeFile(file_name);
		doc.setLunghezzaDocumento(file_data_length);

		AppletGlobals globals = jpanel.getGlobals();

		try {
			doc = globals.getDocumentoClient().insert(
				globals.getCredentials(),
				doc
			);
		}
		catch (RemoteException ex) {
			showFileException("Errore durante l'inserimento del file", file_name, ex, globals);
			return null;
		}

		JDocumentoAster jdoc = new JDocumentoAster(doc, jpanel, globals);
		// Download stays disabled until setUploadCompleted runs at the end of the upload.
		jdoc.name.setEnabled(false);
		jdoc.icon.setEnabled(false);

		return jdoc;
	}



	/**
	 * The file is opened here, before any thread exists, so a missing file throws to the caller
	 * and no thread starts.
	 */
	public void start_background_upload(File src_file) throws FileNotFoundException {
		uploader = new UploaderThread(this, src_file);
		uploader.start();
	}


	public void start_background_upload(byte[] file_data) {
		uploader = new UploaderThread(this, file_data);
		uploader.start();
	}




	/**
	 * Streams its source to the document URL taken at construction. It wraps the source in a
	 * ProgressInputStream whose percentage changes are forwarded to the Swing thread.
	 */
	static class UploaderThread extends WorkerThread {
		final JDocumentoAster owner;
		private ProgressInputStream src_in;
		private String dst_url;

		private UploaderThread(JDocumentoAster aster, File src_file) throws FileNotFoundException {
			// The length read when the file is opened is the 100% mark for progress.
			this(aster, new BufferedInputStream(new FileInputStream(src_file)), src_file.length());
		}

		private UploaderThread(JDocumentoAster aster, byte[] file_data) {
			this(aster, new ByteArrayInputStream(file_data), file_data.length);
		}

		private UploaderThread(JDocumentoAster aster, InputStream in, long length) {
			owner = aster;
			dst_url = aster.doc.getUrlDocumento();
			src_in = new ProgressInputStream(in, length);
			src_in.addListener(new ProgressInputStream.Listener() {
				// The listener fires on the uploading thread, so the label update is posted to the
				// event dispatch thread.
				public void positionChanged(int old_percentage, final int new_percentage) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							owner.setProgress(new_percentage);
						}
					});
				}
			});
		}


		public void work() throws RemoteException {
			// The same URL selects the server to connect to and names the target; credentials are
			// read from globals when the upload runs.
			FTPLocator.connect(dst_url).upload(
				owner.globals.getCredentials(),
				dst_url,
				5,
				0L,
				src_in
			);
		}

		public void cancel() { src_in.cancel(); }


		public void atStart() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					owner.setUploadStarted();
				}
			});
		}


		public void atExit() {
			// Cleared on the worker thread before the UI update, so a later delete no longer tries
			// to cancel this thread.
			owner.uploader = null;
			final Throwable ex = getExitException();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// An InterruptedIOException, thrown directly or wrapped as the cause, counts
					// as completion rather than failure. No error dialog appears for it, and name
					// and icon are re-enabled.
					if (
						ex == null ||
						ex instanceof InterruptedIOException ||
						ex.getCause() instanceof InterruptedIOException
					)
						owner.setUploadCompleted();
					else
						owner.setUploadFailed(ex);
				}
			});
		}
	}


	private void show_delete_dialog() {
		int confirm = JOptionPane.showConfirmDialog(
			globals.getPanelWEBHS(),
			new StringBuffer()
				.append("Vuoi davvero cancellare permanentemente il file ")
				.append(doc.getNomeFile())
				.append(" ?")
				.toString(),
			"Conferma cancellazione",
			JOptionPane.YES_NO_OPTION
		);

		// JOptionPane gives OK_OPTION and YES_OPTION the same value, so a Yes answer passes this
		// check; No or closing the dialog returns.
		if (confirm != JOptionPane.OK_OPTION) {
			// Annullata la cancellazione
			return;
		}

		try {
			// Copied to a local because the worker thread may set the field to null in atExit at
			// the same time.
			UploaderThread thread = uploader;
			if (thread != null) {
				thread.cancel();
			}

			globals.getDocumentoClient().delete(
				globals.getCredentials(),
				doc.getIdDocumento()
			);
		}
		catch (Throwable ex) {
			ErrorMsg.showException(
				globals.getPanelWEBHS(),
				null,
				"Errore durante la cancellazione del documento",
				ex
			);
		}
	}


	/**
	 * Appends the file's canonical path in quotes; if the path cannot be resolved, the message is
	 * shown without it.
	 */
	private static void showFileException(String msg, File f, Throwable ex, AppletGlobals globals) {
		try {
			msg = new StringBuffer()
				.append(msg)
				.append(" '")
				.append(f.getCanonicalPath())
				.append('\'')
				.toString();
		}
		catch (IOException e) {}

		ErrorMsg.showException(globals.getPanelWEBHS(), null, msg, ex);
	}


	private static void showFileException(String msg, String file_name, Throwable ex, AppletGlobals globals) {
		ErrorMsg.showException(
			globals.getPanelWEBHS(),
			null,
			new StringBuffer()
				.append(msg)
				.append(" '")
				.append(file_name)
				.append('\'')
				.toString(),
			ex
		);
	}


	final void setUploadStarted() {
		setProgress(0);
	}


	/**
	 * Runs on the Swing thread from atExit; it re-enables download and clears the percentage.
	 */
	final void setUploadCompleted() {
		name.setEnabled(true);
		icon.setEnabled(true);
		progress.setText("");
	}


	/**
	 * Leaves name and icon disabled, so a document whose upload failed cannot be downloaded from
	 * this row.
	 */
	final void setUploadFailed(Throwable ex) {
		progress.setText("");
		ErrorMsg.showException(
			globals.getPanelWEBHS(),
			null,
			"Errore durante l'upload del file",
			ex
		);
	}


	/**
	 * Shows text such as " 42%"; the progress listener calls it on the Swing thread.
	 */
	public void setProgress(int percentage) {
		// Il valore -1 viene ignorato
		if (percentage != -1)
			progress.setText(new StringBuffer().append(" ").append(percentage).append("%").toString());
	}
}
