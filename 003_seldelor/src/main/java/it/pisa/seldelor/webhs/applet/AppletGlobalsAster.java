/*
 * Pairs the globals with a JPanelAster kept in its own field; the inherited JPanelWEBHS stays null
 * until setPanelWEBHS is called.
 */
package it.pisa.seldelor.webhs.applet;

public class AppletGlobalsAster extends AppletGlobals {

  private JPanelAster main;

  public AppletGlobalsAster(JPanelAster main) {
    this.main = main;
  }

  public JPanelAster getPanel() {
    return main;
  }

  public void setPanel(JPanelAster main) {
    this.main = main;
  }
}
