/*
 * Shows one document of an accertamento as a Swing row (icon, name button, delete button, progress
 * label) and drives its download, upload and deletion. Clicking the icon or the name builds a
 * download-servlet URL that carries a session id and opens it through the globals. The static
 * upload entry point lets the user pick files, makes sure the accertamento record exists, and
 * inserts a Documento on the server for each file. It adds a disabled row for each one and starts
 * an UploaderThread that streams the file to the document's URL. The uploader field is shared
 * between the EDT and the worker: it is set when an upload starts, cleared in atExit, and read by
 * the delete dialog to cancel.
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
import javax.swing.SwingUtilities;

public class JDocumento
{
	/**
	 * Fixed preferred sizes shared by every row: the icon and delete buttons use 27x22, the
	 * progress label 35x22 and the name button 200x22.
	 */
	private static final Dimension dim27x22 = new Dimension( 27, 22 );
	private static final Dimension dim35x22 = new Dimension( 35, 22 );
	private static final Dimension dim200x22 = new Dimension( 200, 22 );

	private final AppletGlobals globals;
	private final JPanelAccertamento jpanel;
	private final Documento doc;
	private final JButton icon = new JButton();
	private final JButton name = new JButton();
	private final JButton delete = new JButton( Icons.deleteIcon );
	private final JLabel progress = ColoriEtichette.blue( new JLabel() );
	/**
	 * Non-null only while an upload thread of this row is running; the worker's atExit resets it.
	 */
	private UploaderThread uploader = null;

	public JDocumento( Documento doc, JPanelAccertamento jpanel, AppletGlobals globals )
	{
		String ext, label;
		Long len;
		ActionListener download_action;

		//-----------------------
		// initialize data fields
		//-----------------------
		this.doc = doc;
		this.jpanel = jpanel;
		this.globals = globals;

		//----------------------------
		// initialize GUI text & icons
		//----------------------------
		ext = Formatter.mask( doc.getEstensioneDocumento() );
		label = Formatter.mask( doc.getNomeDocumento() );
		len = doc.getLunghezzaDocumento();
		// For instance, with extension pdf and length 2048 the name gains the suffix " (pdf, 2
		// kB)".
		if ( ext != null && ext.length() != 0 )
		{
			if ( len != null )
				label = label + " (" + ext + ", " + pretty_size( len ) + ')';
			else
				label = label + " (" + ext + ')';
		}
		else
		{
			// With no extension only the size is appended; with neither, the name is shown bare.
			if ( len != null )
				label = label + " (" + pretty_size( len ) + ')';
		}
		name.setText( label );
		icon.setIcon( Icons.get( ext ) );

		//---------------------------------------
		// initialize GUI components dimensions
		//---------------------------------------
		download_action = new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				show_download_dialog();
			}
		};
		icon.setBorder( null );
		icon.setPreferredSize( dim27x22 );
		icon.addActionListener( download_action );
		name.setPreferredSize( dim200x22 );
		name.setHorizontalAlignment( JButton.LEFT );
		name.addActionListener( download_action );
		delete.setBorder( null );
		delete.setPreferredSize( dim27x22 );
		delete.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				show_delete_dialog();
			}
		});
		progress.setBorder( null );
		progress.setPreferredSize( dim35x22 );
	}

	/**
	 * Indexed by how many times the size was divided by 1024; GB is the last entry, so larger
	 * sizes stay expressed in GB.
	 */
	private static final String _units[] =
	{
		" bytes",
		" kB",
		" MB",
		" GB"
	};

	/**
	 * Integer division truncates: 1536 gives "1 kB", 1023 gives "1023 bytes", 0 gives "0 bytes",
	 * and 5 x 1024^4 stops at i = 3 as "5120 GB"; only exactly 1 gets the singular form.
	 */
	public static String pretty_size( long size )
	{
		int i;

		if ( size == 1 )
			return "1 byte";
		for ( i = 0; size >= 1024 && i + 1 < _units.length; i++ )
			size /= 1024;
		return size + _units[ i ];
	}

	//---------------------------------------------------------------------------
	// accessors
	//---------------------------------------------------------------------------
	public JButton getIcon()
	{
		return icon;
	}

	public JButton getButtonName()
	{
		return name;
	}

	public JButton getButtonDelete()
	{
		return delete;
	}

	public JLabel getLabelProgress()
	{
		return progress;
	}

	public Documento getDocumento()
	{
		return doc;
	}

	//---------------------------------------------------------------------------
	// download
	//---------------------------------------------------------------------------
	private void show_download_dialog()
	{
		String doc_url = doc.getUrlDocumento();
		String jrpc_endpoint = globals.getJrpcEndpoint();
		// A URL under the JRPC endpoint is reduced to the path after it; any other URL is passed
		// on whole.
		if ( doc_url.startsWith( jrpc_endpoint ) )
			doc_url = doc_url.substring( jrpc_endpoint.length() );
		Object credentials = globals.getCredentials();
		String cred_string;
		// Either way the query starts with session_id; if the login fails, the error is shown and
		// no download is attempted.
		if ( credentials instanceof SessionData )
			cred_string =
				"session_id=" +
				StringUtils.url_quote( ((SessionData) credentials).getSessionId() );
		else
		{
			// La password non va nell'URL: con username e password si apre una sessione
			try
			{
				cred_string =
					"session_id=" +
					StringUtils.url_quote( globals.getLoginClient().login( credentials ).getSessionId() );
			}
			catch ( RemoteException ex )
			{
				ErrorMsg.showException(
					globals.getPanelWEBHS(),
					null,
					"Errore nel download del documento", ex );
				return;
			}
		}
		// A specific type stored on the server wins; when it is missing or the generic
		// octet-stream, the type looked up from the extension replaces it.
		String simple_type = MimeTypes.get( doc.getEstensioneDocumento() );
		String mime_type = doc.getMimeTypeDocumento();
		if ( simple_type != null &&
		     ( mime_type == null || mime_type.equals( "application/octet-stream" ) ) )
			mime_type = simple_type;
		String request_args = "";
		// file_type is sent only for a specific type, never for the generic octet-stream.
		if ( mime_type != null && !mime_type.equals( "application/octet-stream" ) )
			request_args = "&file_type=" + StringUtils.url_quote( mime_type );
		// The replaceAll turns any %2e sequence in the quoted file name back into a literal dot.
		String download_url =
			globals.getServletDownloadUrl() +
			"?" +
			cred_string +
			request_args +
			"&file_url=" +
			StringUtils.url_quote( doc_url ) +
			"&file_name=" +
			StringUtils.url_quote( doc.getNomeFile() ).replaceAll( "%2e", "." );
		// Catching Throwable means a malformed URL or any failure in showDocument ends in an error
		// dialog rather than escaping the button listener.
		try
		{
			globals.showDocument(
				new URL( download_url ),
				mime_type,
				doc.getLunghezzaDocumento() );
		}
		catch ( Throwable ex )
		{
			ErrorMsg.showException(
				globals.getPanelWEBHS(),
				null,
				"Errore nel download del documento", ex );
		}
	}

	//---------------------------------------------------------------------------
	// upload
	//---------------------------------------------------------------------------
	public static JDocumento[] show_upload_dialog(
		final JPanelAccertamento jpanel,
		final AppletGlobals globals )
	{
		// The chooser and file access run inside doPrivileged. It returns null when the dialog is
		// cancelled, nothing is selected or tryInsertIfMissing yields null; otherwise it returns
		// the rows whose uploads were started.
		return (JDocumento[]) AccessController.doPrivileged(
			new PrivilegedAction()
			{
				public Object run()
				{
					JFileChooser chooser = globals.getJFileChooser();
					chooser.setDialogType( JFileChooser.OPEN_DIALOG );
					chooser.setMultiSelectionEnabled( true );
					int confirmed = chooser.showDialog( globals.getPanelWEBHS(), null );
					// The chosen directory is remembered even when the dialog is cancelled.
					globals.setCurrentDir( chooser.getCurrentDirectory() );
					File[] src_files;
					if ( confirmed == JFileChooser.APPROVE_OPTION &&
					     ( src_files = chooser.getSelectedFiles() ) != null &&
					     src_files.length != 0 )
					{
						//-----------------------------------------------------------------------
						// may insert new database record for this accertamento
						//-----------------------------------------------------------------------
						if ( jpanel.tryInsertIfMissing() == null )
							return null;

						//----------------------------------
						// insert records on the server
						// as Documento objects, create
						// JDocumento for each of them
						//----------------------------------
						int n_files = src_files.length;
						int i;

						JDocumento[] jdocs = new JDocumento[ src_files.length ];
						// Creation stops at the first file whose server insert fails; n_files then
						// counts only the rows created before it, and later files are skipped.
						for ( i = 0; i < src_files.length; i++ )
							if ( ( jdocs[ i ] = newJDocumento( src_files[ i ], jpanel ) ) == null )
							{
								n_files = i;
								break;
							}

						//-----------------------------------------------------------------------
						// upload workers
						//-----------------------------------------------------------------------
						try
						{
							// If a file cannot be opened, i still holds its index, so that file
							// and every later one start no upload.
							for ( i = 0; i < n_files; i++ )
								jdocs[ i ].start_background_upload( src_files[ i ] );
						}
						catch ( FileNotFoundException ex )
						{
							showFileException( "Errore durante l'upload del file", src_files[ i ], ex, globals );
							n_files = i;
						}
						// Trims the result to the first n_files rows, the ones whose uploads were
						// started.
						if ( n_files < jdocs.length )
						{
							JDocumento[] tmp = new JDocumento[ n_files ];
							System.arraycopy( jdocs, 0, tmp, 0, n_files );
							jdocs = tmp;
						}
						return jdocs;
					}
					else
						return null;
				}
			}
		);
	}

	private static JDocumento newJDocumento( final File src_file, final JPanelAccertamento jpanel )
	{
		String file_name = src_file.getName();
		String file_path;
		try
		{
			file_path = src_file.getCanonicalPath();
		}
		catch( IOException e )
		{
			file_path = file_name;
		}
		// The length stays null when the file does not exist.
		final Long file_data_length = src_file.exists()? new Long( src_file.length() ) : null;
		final String final_file_name = file_name;
		final String final_file_path = file_path;
		return newJDocumento( final_file_name, final_file_path, file_data_length, jpanel );
	}

	/**
	 * Variant for data that has no file on disk; the name doubles as the path, and the insert runs
	 * inside doPrivileged.
	 */
	public static JDocumento newJDocumento(
		final String file_name,
		final Long file_data_length,
		final JPanelAccertamento jpanel )
	{
		return (JDocumento) AccessController.doPrivileged(
			new PrivilegedAction()
			{
				public Object run()
				{
					return newJDocumento( file_name, file_name, file_data_length, jpanel );
				}
			}
		);
	}

	private static JDocumento newJDocumento(
		String file_name,
		String file_path,
		Long file_data_length,
		final JPanelAccertamento jpanel )
	{
		Documento doc;
		JDocumento jdoc;

		doc = new Documento();
		doc.setCodiceAccertamento( jpanel.getCodiceAccertamento() );
		doc.setNomeFile( file_name );
		doc.setLunghezzaDocumento( file_data_length );
		AppletGlobals globals = jpanel.getGlobals();
		try
		{
			// The Documento returned by the server replaces the local one, so the row uses the
			// server's copy, including the id and URL used later for upload and delete.
			doc = globals.getDocumentoClient().insert( globals.getCredentials(), doc );
		}
		catch ( RemoteException ex )
		{
			showFileException( "Errore durante l'inserimento del file", file_name, ex, globals );
			jpanel.reload();
			// After an insert failure the panel is reloaded and null tells the callers to stop
			// creating rows.
			return null;
		}
		jdoc = new JDocumento( doc, jpanel, globals );
		// Name and icon stay disabled so the document cannot be downloaded until
		// setUploadCompleted re-enables them.
		jdoc.name.setEnabled( false );
		jdoc.icon.setEnabled( false );
		jpanel.addJDocumento( jdoc );
		return jdoc;
	}

	public void start_background_upload( File src_file )
	throws FileNotFoundException
	{
		// If the file cannot be opened, the constructor throws before the field is set, so no
		// thread is recorded or started.
		uploader = new UploaderThread( this, src_file );
		uploader.start();
	}

	public void start_background_upload( byte[] file_data )
	{
		uploader = new UploaderThread( this, file_data );
		uploader.start();
	}

	/**
	 * Streams the source through a ProgressInputStream to the document's URL, reporting progress
	 * and the outcome back to the owning row on the EDT.
	 */
	static class UploaderThread
	extends WorkerThread
	{
		private ProgressInputStream src_in;
		private String dst_url;
		final JDocumento owner;

		private UploaderThread( JDocumento documento, File src_file )
		throws FileNotFoundException
		{
			this(
				documento,
				new BufferedInputStream( new FileInputStream( src_file ) ),
				src_file.length() );
		}

		private UploaderThread( JDocumento documento, byte[] file_data )
		{
			this(
				documento,
				new ByteArrayInputStream( file_data ),
				file_data.length );
		}

		private UploaderThread( JDocumento documento, InputStream in, long length )
		{
			owner = documento;
			dst_url = documento.doc.getUrlDocumento();
			src_in = new ProgressInputStream( in, length );
			src_in.addListener(
				new ProgressInputStream.Listener()
				{
					public void positionChanged(
						int old_percentage,
						final int new_percentage )
					{
						// positionChanged runs on the uploading thread, so the label update is
						// posted to the EDT; new_percentage is final so the Runnable can capture
						// it.
						SwingUtilities.invokeLater(
							new Runnable()
							{
								public void run()
								{
									owner.setProgress( new_percentage );
								}
							}
						);
					}
				}
			);
		}

		public void work()
		throws RemoteException
		{
			FTPLocator.connect( dst_url ).upload(
				owner.globals.getCredentials(),
				dst_url,
				5, 
				0,
				src_in );
		}

		public void cancel()
		{
			// Called from the EDT by show_delete_dialog while the upload may still be running.
			src_in.cancel();
		}

		public void atStart()
		{
			SwingUtilities.invokeLater(
				new Runnable()
				{
					public void run()
					{
						owner.setUploadStarted();
					}
				}
			);
		}

		public void atExit()
		{
			// Cleared on the worker thread before the result is posted, so a later delete does not
			// try to cancel a finished upload.
			owner.uploader = null;
			final Throwable ex = getExitException();
			SwingUtilities.invokeLater(
				new Runnable()
				{
					public void run()
					{
						// an interrupted upload (e.g. cancelled) is not reported as a failure
						if ( ex != null &&
							!( ex instanceof InterruptedIOException ) &&
							!( ex.getCause() instanceof InterruptedIOException ) )
							owner.setUploadFailed( ex );
						else
							owner.setUploadCompleted();
					}
				}
			);
		}
	}

	private void show_delete_dialog()
	{
		int confirm = JOptionPane.showConfirmDialog(
			globals.getPanelWEBHS(),
			"Vuoi davvero cancellare permanentemente il file " + doc.getNomeFile() + " ?",
			"Conferma cancellazione",
			JOptionPane.YES_NO_OPTION );
		// No, or closing the dialog, leaves the document untouched.
		if ( confirm != JOptionPane.YES_OPTION )
			return;
		try
		{
			// A local copy is taken because atExit may clear the field from the worker thread; the
			// upload is cancelled before the server record is deleted.
			UploaderThread thread = uploader;
			if ( thread != null )
				thread.cancel();
			globals.getDocumentoClient().delete(
				globals.getCredentials(),
				doc.getIdDocumento() );
			// The row is removed only after the server delete succeeds; on any error it stays and
			// the message is shown.
			jpanel.removeJDocumento( this );
		}
		catch ( Throwable ex )
		{
			ErrorMsg.showException(
				globals.getPanelWEBHS(),
				null,
				"Errore durante la cancellazione del documento",
				ex );
		}
	}

	private static void showFileException( String msg, File f, Throwable ex, AppletGlobals globals )
	{
		// If the canonical path cannot be resolved, the message goes out without a file name.
		try
			{ msg = msg + " '" + f.getCanonicalPath() + '\''; }
		catch ( IOException _e )
			{};
		ErrorMsg.showException( globals.getPanelWEBHS(), null, msg, ex );
	}

	private static void showFileException( String msg, String file_name, Throwable ex, AppletGlobals globals )
	{
		ErrorMsg.showException( globals.getPanelWEBHS(), null, msg + " '" + file_name + '\'', ex );
	}

	//---------------------------------------------------
	// setUploadStarted, setUploadFailed, setUploadCompleted
	//---------------------------------------------------

	final void setUploadStarted()
	{
		// Resets the label to " 0%" before any progress is reported.
		this.setProgress( 0 );
	}

	final void setUploadCompleted()
	{
		name.setEnabled( true );
		icon.setEnabled( true );
		progress.setText( "" );
	}

	final void setUploadFailed( Throwable ex )
	{
		// Name and icon stay disabled after a failure, so the row can no longer download the
		// document, though it can still be deleted.
		progress.setText( "" );
		ErrorMsg.showException(
			globals.getPanelWEBHS(),
			null,
			"Errore durante l'upload del file",
			ex );
	}

	public void setProgress( int percentage )
	{
		// -1 leaves the current text unchanged
		if ( percentage != -1 )
			progress.setText( " " + percentage + "%" );
	}
}
