/*
 * Panel that delegates its work to its owning JCariCardLayoutPanel: it finds the enclosing frame,
 * adds and shows sibling panels, and invokes named methods on them. Every method except setPadre
 * dereferences padre, so setPadre must be called first.
 */
package it.pisa.seldelor.swing2;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

public class JCariJPanel extends JPanel {

	private JCariCardLayoutPanel	padre	= null;

	public JCariJPanel() {
		super();
	}

	public void setPadre(JCariCardLayoutPanel pa) {
		this.padre = pa;
	}

	public JInternalFrame getForm() {
		return (JInternalFrame) (padre.getForm(padre));
	}

	public JFrame getFormJFrame() {
		return (JFrame) (padre.getFormJFrame(padre));
	}

	public JCariCardLayoutPanel getPadre(Object pa) {

		return this.padre;
	}

	/**
	 * Adds the panel and invokes the method without first checking whether it is already
	 * instantiated.
	 */
	public void istanziaELeggi(String mn, String namepanel, String metodo, Object[] params) {
		padre.aggiungi(mn, namepanel);
		padre.invocaMetodo(mn, metodo, params);
	}

	/**
	 * Unlike invoca, this brings the panel to the front before calling the method. It returns null
	 * when the panel is unknown.
	 */
	public Object leggi(String mn, String metodo, Object[] params) {
		Object r = null;
		if (!padre.isIstanziato(mn))
			System.out.println("JCariPanel.leggi(" + mn + "," + metodo + "): pannello sconosciuto.");
		else {
			padre.visualizzaPannello(mn);
			r = padre.invocaMetodo(mn, metodo, params);
		}
		return r;
	}

	public Object invoca(String mn, String metodo, Object[] params) {
		Object r = null;
		if (!padre.isIstanziato(mn))
			System.out.println("JCariPanel.invoca(" + mn + "," + metodo + "): pannello sconosciuto.");
		else {
			r = padre.invocaMetodo(mn, metodo, params);
		}
		return r;
	}

	public void chiudiPannello() {
		padre.chiudi();
	}

	public void chiudiPannelloJFrame() {
		padre.chiudiJFrame();
	}

}
