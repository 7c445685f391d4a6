package it.pisa.seldelor.swing2.container;

import it.pisa.seldelor.swing2.util.ErrorHelper;

import java.awt.GraphicsConfiguration;

import javax.swing.JFrame;

/**
 * cariFrame e' una estensione della classe JFrame che registra
 * il frame presso ErrorHelper finche' e' visualizzabile.
 */
public class JCariFrame extends JFrame {
  private static final long serialVersionUID = 1987633437455866281L;

public JCariFrame() {
    super();
  }
  public JCariFrame(GraphicsConfiguration gc) {
    super(gc);
  }
  public JCariFrame(String title, GraphicsConfiguration gc) {
    super(title,gc);
  }
  public JCariFrame(String title) {
    super(title);
  }
  /**
   * metodo ridefinito per registrare il frame presso ErrorHelper.
   **/
  public void addNotify(){
    // Registered only after the peer exists, so ErrorHelper only holds displayable frames.
    super.addNotify();
    ErrorHelper.addFrame(this);
  }
  /**
   * metodo ridefinito per rimuovere il frame da ErrorHelper.
   **/
  public void removeNotify(){
    // Unregistered before the peer is released, the mirror of the order used in addNotify.
    ErrorHelper.removeFrame(this);
    super.removeNotify();
  }
}
