/*
 * Opens images from URLs in one ImageJ window tied to the applet, which starts as soon as the
 * viewer is initialised. Before each image it compares free heap with a need based on the file
 * size. If memory is still short after a garbage collection, it warns the user and offers to close
 * ImageJ's open images, then opens the image anyway.
 */
package it.pisa.seldelor.webhs.applet.ImageJ;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.WindowManager;

import it.pisa.seldelor.webhs.applet.AppletGlobals;
import it.pisa.seldelor.webhs.applet.URLViewerInterface;

import java.net.URL;

import javax.swing.JOptionPane;

public class URLViewerImageJ implements URLViewerInterface {

  private AppletGlobals globals;

  public void init(AppletGlobals globals) {
    this.globals = globals;
    // Start ImageJ right away.
    show();
  }

  public void destroy() {
    ImageJ ij = IJ.getInstance();
    if (ij != null) ij.quit();
  }

  private void show() {
    ImageJ ij = IJ.getInstance();
    if (ij == null) new ImageJ(globals.getApplet(), 1);
    else if (!ij.isShowing()) ij.show();
  }

  private static final long MIN_FREE = 3 * 1024 * 1024;

  public void show(String config_args, URL url, Long file_size) {

    Runtime r = Runtime.getRuntime();
    long limit, free;
    limit = r.maxMemory();
    // Available heap is the part not yet reserved (max minus total) plus the free part of what is
    // reserved.
    free = limit - r.totalMemory() + r.freeMemory();

    // A 50,000-byte file needs 5,000,000 bytes, which is above the floor; a 20,000-byte file or a
    // null size needs the 3 MiB floor.
    long needed = file_size != null ?
      Math.max(MIN_FREE, file_size.longValue() * 100) :
      MIN_FREE;

    if (free < needed) {
      r.gc();
      r.runFinalization();

      limit = r.maxMemory();
      free = limit - r.totalMemory() + r.freeMemory();

      if (free < needed) {
        String msg = "La memoria Java disponibile potrebbe non essere " +
        "sufficiente per aprire questa immagine!\n" +
        "Si raccomanda di chiudere tutte le finestre Java non necessarie.\n";

        // The dialog offers to close images only when ImageJ has some open; otherwise it only
        // shows a warning.
        if (WindowManager.getImageCount() != 0) {
          msg += "Chiudere le immagini attualmente aperte con ImageJ ?";
          if (JOptionPane.showConfirmDialog(globals.getApplet(), msg, "ATTENZIONE",
          JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
            WindowManager.closeAllWindows();
        } else JOptionPane.showMessageDialog(globals.getApplet(), msg, "ATTENZIONE",
            JOptionPane.WARNING_MESSAGE);
      }
    }

    show();
    System.out.println("file size = " + file_size + ", free = " + free);
    new ImagePlus(url.toString()).show();
  }
}
