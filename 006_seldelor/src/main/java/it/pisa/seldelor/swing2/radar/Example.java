/*
 * Builds a sample five-axis radar chart in a window and offers a helper that renders any component
 * to a JPEG file. main gives each JCariRadarAxe a tick count, bounds and a mnemonic code. It wraps
 * the axes and two JCariRadarShape instances in a JCariRadarChart, then adds more shapes from
 * Hashtable values keyed by those codes. The chart caches axis ranges when it is constructed, so
 * bounds must be set before it is built.
 */
package it.pisa.seldelor.swing2.radar;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Example extends JFrame {

  public static void main(String[] args) {
      int[] metricaAssi = { 5, 4, 5, 20, 10 };
      int[] minimi = new int[5];
      // Unset entries stay 0, so the lower bounds are 0, -2, 5, 0, 0 and with the upper bounds
      // below the ranges become 5, 4, 5, 20, 10.
      minimi[1] =-2;
      minimi[2] =5;
      int[] massimi = { 5, 2, 10, 20, 10 };

      // La lista degli assi che servono a caratterizzare il radarChart
      JCariRadarAxe[] myAxes = new JCariRadarAxe[5];
      for (int i = 0; i< myAxes.length; i++){
        JCariRadarAxe ax = new JCariRadarAxe (metricaAssi[i]);
        ax.setLabel("ABC");
        ax.setLowerBound(minimi[i]);
        ax.setUpperBound(massimi[i]);
        // Codes AX0 to AX4 are the keys that the chart's Hashtable-based addShape looks up, one
        // per axis.
        ax.setMnemonicCode(new StringBuffer().append("AX").append(i).toString());
        myAxes[i] = ax;
      }
      // On this inward axis the first shape's value 0.5 maps to (0.5 - (-2)) / 4 = 0.625 of the
      // radius, which the chart then plots at 0.375 of the radius from the centre.
      myAxes[1].setVerso(JCariRadarAxe.IN);

      // La lista di figure da disegnare
      JCariRadarShape[] myShapes = new JCariRadarShape[2];
      // One value per axis, in axis order and in axis units; the array needs at least as many
      // entries as there are axes.
      double[] misureForma = {2.4, 0.5, 8, 18, 4};
      JCariRadarShape shape = new JCariRadarShape();
      shape.setCoordinates(misureForma);
      shape.setColor(Color.red);
      shape.setFilled(false);
      myShapes[0]=shape;

      double[] misureForma2 = {4.2, 1.8, 6, 6, 8};
      shape = new JCariRadarShape();
      shape.setCoordinates(misureForma2);
      shape.setColor(Color.blue);
      shape.setFilled(false);
      myShapes[1]=shape;

      // Finestra
      Example frame = new Example();
      frame.setTitle("RadarChart");

      // Il radar chart
      JCariRadarChart radar = new JCariRadarChart(myAxes, myShapes, Color.yellow);
      Hashtable hash = new Hashtable();
      hash.put("AX0", "2");
      hash.put("AX1", "1.5");
      hash.put("AX2", "8.4");
      hash.put("AX3", "2");
      hash.put("AX4", "10");
      radar.addShape(hash, Color.orange, false);
      frame.setBackground(Color.white);
      frame.setSize(512, 512);
      JPanel contentPane = new JPanel(new BorderLayout());
      contentPane.add(radar, BorderLayout.CENTER);
      frame.getContentPane().add(contentPane);

      frame.show();
      // Drops the two array shapes and the orange one, so after the next addShape only the green
      // bold shape remains in the chart.
      radar.removeAllShapes();
      radar.repaint();
      // The table can be reused because addShape parses its values into a new array and does not
      // keep the table.
      hash.clear();
      hash.put("AX0", "2");
      hash.put("AX1", "1.5");
      hash.put("AX2", "8.4");
      hash.put("AX3", "2");
      hash.put("AX4", "4");
      radar.addShape(hash, Color.green, false, true);

  }

  /**
  * Dumps a component into a image and saves it as JPEG
  * @param myComponent the component to dump
  * @param filename specifies the location and name of the image
  */
  public static void saveComponentAsJPEG(Component myComponent, String filename) {
    Dimension size = myComponent.getSize();
    BufferedImage myImage =
      new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g2 = myImage.createGraphics();
    // Exceptions from creating or writing the file are printed here and not passed on to the
    // caller.
    myComponent.paint(g2);
    try {
      OutputStream out = new FileOutputStream(filename);
      JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
      encoder.encode(myImage);
      out.close();
    } catch (Exception e) {
    e.printStackTrace();
    }
  }

}
