/*
 * Opens a URL with an external program. It copies the content to a temporary file, then runs the
 * command line from the configured arguments with the file's path appended as the last argument.
 * If the download fails, it reports the error, deletes the partial file and runs nothing.
 */
package it.pisa.seldelor.webhs.applet.cmd;

import it.pisa.seldelor.io.IO;
import it.pisa.seldelor.jrpc.util.Utils;
import it.pisa.seldelor.webhs.applet.AppletGlobals;
import it.pisa.seldelor.webhs.applet.ErrorMsg;
import it.pisa.seldelor.webhs.applet.URLViewerInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class URLViewerCMD implements URLViewerInterface {

  private AppletGlobals globals;

  public void init(AppletGlobals globals)
  throws Exception
  {
    this.globals = globals;
  }

  public void destroy() {}

  public void show(String config_args, URL url, Long file_size) {
    InputStream in = null;
    OutputStream out = null;
    Exception rex = null; // null <-> OK
    File file = null;
    String[] cmd = null;
    if (config_args != null) {
      // This splits on single spaces, so a path containing spaces must write them as "&#32;",
      // which is decoded below.
      cmd = config_args.split(" ");
      for (int i = 0; i < cmd.length; ++i) {
        cmd[i] = simple_html_unquote(cmd[i]);
      }
    }
    // Without a command line there is nothing to run, so an exception is thrown before any
    // download starts.
    if (cmd == null || cmd.length == 0)
      throw new UnsupportedOperationException(
          "argomenti mancanti nel file webhs.properties");
    try {
      in = url.openStream();
      String file_suffix = "";
      String file_name = url.toString();
      // The name is whatever follows the last '='; with no '=', lastIndexOf gives -1 and the whole
      // URL string is used.
      file_name = file_name.substring(1 + file_name.lastIndexOf('='));
      String tmp_file_name = file_name;
      int dot = tmp_file_name.lastIndexOf('.');
      if (dot >= 0) {
        file_suffix = tmp_file_name.substring(dot);
        // For "a.dcm" the prefix becomes "a." and the suffix ".dcm", so the temporary file keeps
        // the extension the external program expects.
        tmp_file_name = tmp_file_name.substring(0, dot + 1);
      }
      // File.createTempFile rejects prefixes shorter than three characters. A short prefix such as
      // "a." therefore gets a number from the low 10 bits of the clock (0 to 1023) and a dot.
      if (tmp_file_name.length() <= 3)
        tmp_file_name = tmp_file_name + Utils.atLeastDigits(3, (int)(System.currentTimeMillis() & 0x3FF)) +
            '.';
      file = File.createTempFile(tmp_file_name, file_suffix);
      out = new FileOutputStream(file);
      byte[] buf = new byte[8192];
      int len;
      while ((len = in.read(buf)) > 0) {
        out.write(buf, 0, len);
      }
    } catch (IOException ex) {
      ErrorMsg.showException(globals.getApplet(), "ERRORE",
          "Errore durante lo scaricamento del file " + url, ex);
      rex = ex;
    } finally {
      IO.try_close(in);
      IO.try_close(out);
    }
    if (rex != null) {
      if (file != null) file.delete();
      return;
    }
    // The file is deleted only at JVM exit, because the launched program opens it after exec
    // returns.
    file.deleteOnExit();
    String[] args = new String[cmd.length + 1];
    System.arraycopy(cmd, 0, args, 0, cmd.length);
    args[cmd.length] = file.getAbsolutePath();
    try {
      // The array form passes each element as one argument without shell parsing, which is why
      // spaces in paths come from decoded "&#32;".
      Runtime.getRuntime().exec(args);
    } catch (IOException ex) {
      ErrorMsg.showException(globals.getApplet(), "ERRORE",
          "Errore durante l'apertura del file " + file, ex);
    }
  }

  // Replaces numeric entities such as "&#32;" with their characters.
  private static String simple_html_unquote(String s) {
    // Decimal entities only, so "a&#32;b" becomes "a b". An entity whose number fails to parse is
    // dropped.
    int start = s.indexOf("&#");
    if (start < 0) return s;
    StringBuffer buf = new StringBuffer(s.length());
    int end = 0;
    do {
      buf.append(s.substring(end, start));
      // The search starts after "&#", and end marks the ';' that closes the entity.
      end = s.indexOf(';', (start = start + 2));
      try {
        int ch = Integer.parseInt(s.substring(start, end));
        buf.append((char)ch);
      } catch (NumberFormatException ex) { ex.printStackTrace(); }
      // end + 1 skips the ';' so that the next copy starts after the entity.
      start = s.indexOf("&#", (end = end + 1));
    } while (start >= 0);
    // Copies the text after the last entity.
    buf.append(s.substring(end));
    return buf.toString();
  }
}
