/*
 * Holds the state one applet shares: the host applet and its context, the main JPanelWEBHS, the
 * procedure name, one reused file chooser with its starting directory, and the registry that opens
 * document URLs. Remote endpoints and servlet URLs are built by appending a fixed suffix to the
 * base values inherited from GenericGlobals, and the two client getters hand those endpoints to
 * the locators. showDocument and validate delegate to the registry and the panel, which must have
 * been set first.
 */
package it.pisa.seldelor.webhs.applet;

import it.pisa.seldelor.jrpc.client.GenericGlobals;
import it.pisa.seldelor.webhs.client.AccertamentoLocator;
import it.pisa.seldelor.webhs.client.DocumentoLocator;
import it.pisa.seldelor.webhs.common.AccertamentoInterface;
import it.pisa.seldelor.webhs.common.DocumentoInterface;

import java.applet.AppletContext;
import java.io.File;
import java.net.URL;
import java.rmi.RemoteException;

import javax.swing.JApplet;
import javax.swing.JFileChooser;

public class AppletGlobals extends GenericGlobals {

  // applet:

  private JApplet applet;

  private AppletContext applet_ctx;

  private JPanelWEBHS main;

  private String procedureName;

  private JFileChooser chooser;

  private File currentDir;

  private URLViewerRegistry urlViewersRegistry;

  public AppletGlobals() {
  }

  public AppletGlobals(JPanelWEBHS main) {
    this.main = main;
  }

  public JApplet getApplet() {
    return applet;
  }

  /**
   * An explicitly set context wins; otherwise it is taken from the applet, and null is returned
   * when neither was set.
   */
  public AppletContext getAppletContext() {
    return applet_ctx != null ? applet_ctx : applet != null ? applet.getAppletContext() : null;
  }

  public JPanelWEBHS getPanelWEBHS() {
    return main;
  }

  public String getProcedureName() {
    return procedureName;
  }

  public String getAccertamentoEndpoint() {
    return getJrpcEndpoint() + "ACCERTAMENTO";
  }

  public String getDocumentoEndpoint() {
    return getJrpcEndpoint() + "DOCUMENTO";
  }

  public String getServletDownloadUrl() {
    return getServletUrl() + "download";
  }

  public String getXLImageUrl() {
    return getServletUrl() + "xlimage";
  }

  public AccertamentoInterface getAccertamentoClient() throws RemoteException {
    return AccertamentoLocator.connect(getAccertamentoEndpoint());
  }

  public DocumentoInterface getDocumentoClient() throws RemoteException {
    return DocumentoLocator.connect(getDocumentoEndpoint());
  }

  public JFileChooser getJFileChooser() {
    return getJFileChooser(currentDir);
  }

  /**
   * A single chooser is created on first use and limited to files; later calls only move it to the
   * given directory. Multi-selection is switched off on every call, so a setting left by an
   * earlier caller does not carry over. The directory passed in is not stored, so getCurrentDir
   * changes only through setCurrentDir.
   */
  public JFileChooser getJFileChooser(File currentDir) {
    if (chooser != null) {
      chooser.setCurrentDirectory(currentDir);
    } else {
      chooser = new JFileChooser(currentDir);
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    }
    chooser.setMultiSelectionEnabled(false);
    return chooser;
  }

  public File getCurrentDir() {
    return currentDir;
  }

  public URLViewerRegistry getUrlViewersRegistry() {
    return urlViewersRegistry;
  }

  public void showDocument(URL url, String mime_type, Long file_size) {
    urlViewersRegistry.showDocument(url, mime_type, file_size);
  }

  public void validate() {
    main.validate();
  }

  public void setApplet(JApplet applet) {
    this.applet = applet;
  }

  public void setAppletContext(AppletContext applet_ctx) {
    this.applet_ctx = applet_ctx;
  }

  public void setPanelWEBHS(JPanelWEBHS main) {
    this.main = main;
  }

  public void setProcedureName(String procedureName) {
    this.procedureName = procedureName;
  }

  public void setCurrentDir(File current_dir) {
    this.currentDir = current_dir;
  }

  public void setUrlViewersRegistry(URLViewerRegistry urlViewersRegistry) {
    this.urlViewersRegistry = urlViewersRegistry;
  }
}
