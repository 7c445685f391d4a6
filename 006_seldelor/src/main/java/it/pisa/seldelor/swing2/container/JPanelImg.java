package it.pisa.seldelor.swing2.container;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JPanel;

public class JPanelImg extends JPanel {
	URL urlImg  = null;
	public JPanelImg(URL uImg) {
		super();
		urlImg = uImg;
	}

    public void paintComponent(Graphics gra)
    {
	super.paintComponent(gra);
	// Si prende le dimensioni del pannello
	Dimension s = getSize();
	MediaTracker mt = new MediaTracker(this);
	// Acquisiamo l'immagine
	Toolkit tk = Toolkit.getDefaultToolkit();
	// Toolkit.getImage caches by URL, so repeated repaints reuse the same image instead of
	// reloading it.
	Image img = tk.getImage(urlImg);
	mt.addImage(img, 0);
	// Attende che l'immagine sia stata caricata nel MediaTracker
	try
	{
	    // Painting blocks here until the image has loaded. Errors and interruptions are ignored,
	    // and the image is drawn stretched to the panel's current size.
	    mt.waitForID(0);
	}
	catch (Exception exc)
	{
	}
	// Ora disegna l'immagine
	gra.drawImage(img, 0, 0, s.width, s.height, null);
    }
}
