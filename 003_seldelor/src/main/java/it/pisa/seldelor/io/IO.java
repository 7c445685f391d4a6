package it.pisa.seldelor.io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Stream helpers shared by the client and the server.
 */
public class IO {

	/**
	 * Copies the whole input to the output; neither stream is closed.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[16 * 1024];
		int n;
		while ((n = in.read(buf)) >= 0)
			out.write(buf, 0, n);
		out.flush();
	}

	/**
	 * Reads a properties file from disk.
	 */
	public static Properties load_properties(String file_path) throws IOException {
		Properties properties = new Properties();
		InputStream in = new FileInputStream(file_path);
		try {
			properties.load(in);
		} finally {
			try_close(in);
		}
		return properties;
	}

	/** Closes the stream, if any, ignoring errors. */
	public static void try_close(InputStream in) {
		if (in == null)
			return;
		try {
			in.close();
		} catch (IOException ex) {
		}
	}

	/** Closes the stream, if any, ignoring errors. */
	public static void try_close(OutputStream out) {
		if (out == null)
			return;
		try {
			out.close();
		} catch (IOException ex) {
		}
	}

	/** Closes the iterator, if any, ignoring errors. */
	public static void try_close(InputStreamIterator stream_iter) {
		if (stream_iter == null)
			return;
		try {
			stream_iter.close();
		} catch (IOException ex) {
		}
	}
}
