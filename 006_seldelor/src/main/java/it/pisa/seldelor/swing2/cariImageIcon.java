package it.pisa.seldelor.swing2;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * ImageIcon che si crea vuota e carica l'immagine dopo, da un URL (di solito una risorsa, es.
 * getClass().getResource("/IMAGES/Left.gif")).
 */
public class cariImageIcon extends ImageIcon {

	private static final long serialVersionUID = 1L;

	public cariImageIcon() {
		super();
	}

	/**
	 * Carica l'immagine da location e attende che sia caricata; con null (risorsa non trovata)
	 * l'icona resta com'e'.
	 */
	public void setImageLocation(URL location) {
		if (location != null) {
			setImage(new ImageIcon(location).getImage());
			setDescription(location.toExternalForm());
		}
	}
}
