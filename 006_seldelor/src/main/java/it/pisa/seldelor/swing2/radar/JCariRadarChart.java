/*
 * Draws a radar chart on a Swing panel: each axis is a spoke from the centre, and each shape is a
 * closed polygon joining one point per axis. The constructor caches every axis's range and tick
 * count. paint converts each shape's values into pixel points and stores them on the shape. It
 * then draws outlines and fills, then spokes, ticks and labels, and last the circle marking the
 * plotting radius. Shapes can be appended from a shape object or from a Hashtable keyed by axis
 * mnemonic codes, cleared or reordered, and a static helper writes a painted component to a JPEG
 * file.
 */
package it.pisa.seldelor.swing2.radar;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

public class JCariRadarChart extends JPanel {

  private JCariRadarAxe[] axes;
  private JCariRadarShape[] shapes;
  private int[] rangeAssi;
  private int[] metricaAssi;
  /**
   * Filled over the whole panel at the start of every paint, although the panel itself is marked
   * non-opaque.
   */
  private Color backgroundColor = Color.white;

  public JCariRadarChart(JCariRadarAxe[] myAxes, JCariRadarShape[] myShapes, Color backColor)  {
    super();

    setBackgroundColor(backColor);
    axes = myAxes;
    shapes=myShapes;
    setOpaque(false);
    setBackground(backColor);
    // Ranges and tick counts are read only here, so later changes to an axis's bounds or tick
    // count do not reach the drawing.
    rangeAssi = new int[axes.length];
    metricaAssi = new int[axes.length];
    for (int i = 0; i < axes.length; i++) {
      // Stops at the first null axis, leaving that entry and all later ranges and tick counts at
      // zero.
      if (axes[i] == null){
        System.out.println ("Nulla");
        return;
      }
      rangeAssi[i] = axes[i].getUpperBound()-axes[i].getLowerBound();
      metricaAssi[i] = axes[i].getMetrica();
    }
  }

  public JCariRadarChart(JCariRadarAxe[] myAxes)  {
    this(myAxes, null, null);
  }

  public void paint(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;

    g2.clearRect (0,0,getWidth(), getHeight());
    g2.setColor(this.backgroundColor);
    g2.fillRect (0,0,getWidth(), getHeight());

    // Example: a 500x400 panel gives centre (250,200), full radius 200 and plotting radius 160;
    // the outer fifth is left for the labels.
    double midX = getSize().getWidth()/2;
    double midY = getSize().getHeight()/2;
    double raggioTotale = Math.min(midX, midY);
    double raggio = raggioTotale-raggioTotale/5;
    Point2D origine = new Point2D.Double (midX, midY);

    JCariRadarShape shape;
    double[] misureForma;
    double raggioForma;
    Point2D puntoForma;
    Point2D[] puntiForma;

    if(this.shapes != null){
      // Calcola le coordinate in pixels dei punti che individuano le forme da disegnare
      for (int j=0; j<this.shapes.length; j++){
        //Recupera le informazioni relative alla forma da disegnare
        shape = this.shapes[j];
        misureForma = shape.getCoordinates();
        puntiForma = new Point2D[axes.length];
        //Calcola i punti sugli assi del RadarChart
        for (int i=0; i<axes.length; i++){
          // Linear mapping onto the plotting radius, lower bound at the centre and upper bound on
          // the circle; value 8 on a 5..10 axis with radius 160 gives 160*3/5 = 96 pixels. Axis i
          // lies at angle 2*pi*i/n with sin for x and cos for y, so axis 0 points straight down on
          // screen and later axes follow counterclockwise.
          raggioForma = raggio*(misureForma[i]-axes[i].getLowerBound())/(rangeAssi[i]);
          puntoForma = new Point2D.Double (
            midX + Math.sin(2*Math.PI*i/axes.length)*(raggioForma),
            midY + Math.cos(2*Math.PI*i/axes.length)*(raggioForma)
          );
          // Riposiziona in caso di forma rientrante
          if (axes[i].getVerso()==JCariRadarAxe.IN){
            // For an inward axis the distance is measured back from the circle, so the lower bound
            // lands on the circle and the upper bound at the centre.
            puntoForma = new Point2D.Double (
              midX + Math.sin(2*Math.PI*i/axes.length)*(raggio-raggioForma),
              midY + Math.cos(2*Math.PI*i/axes.length)*(raggio-raggioForma)
            );
          }
          puntiForma [i]=puntoForma;
        }
        // Stored on the shape so the drawing loop below can read them; each paint recomputes them
        // from the current panel size.
        shape.setPointsOnChart(puntiForma);
      }

      // Crea le aree delle figure
      Area[] aree = new Area[this.shapes.length];
      // Disegna le forme
      for (int j=0; j<this.shapes.length; j++){
        shape = this.shapes[j];
        puntiForma = shape.getPointsOnChart();
        g2.setPaint(shape.getColor());
        // The path starts at the point on axis 0 and visits each axis in order before closing back
        // to it.
        GeneralPath path = new GeneralPath (GeneralPath.WIND_EVEN_ODD);
        path.moveTo(
          new Double(puntiForma[0].getX()).floatValue(),
          new Double(puntiForma[0].getY()).floatValue()
        );
        for (int i=1; i<axes.length; i++){
          float xFloat = new Double(puntiForma[i].getX()).floatValue();
          float yFloat = new Double(puntiForma[i].getY()).floatValue();
          path.lineTo(xFloat, yFloat);
        }
        path.closePath();
        aree[j] = new Area (path);
        // The stroke is restored after each outline, so a bold shape does not thicken later shapes
        // or the axes.
        Stroke strokeOriginal = g2.getStroke();
        BasicStroke strokeModified = new BasicStroke(2.0f);
        if (shapes[j].isBold())
          g2.setStroke(strokeModified);
        g2.draw(aree[j]);
        g2.setStroke(strokeOriginal);
        // The fill comes after the outline in the same colour and covers its inner half; shapes
        // later in the array are painted over earlier ones.
        if (shape.isFilled()){
          g2.setPaint(shape.getColor());
          g2.fill(aree[j]);
        }
      }
    }

    // Crea le linee degli assi con eventuali "tacche" di metrica
    for (int i=0; i< axes.length; i++){
      // Axes are drawn after the shapes, so spokes and ticks appear above them; each spoke runs to
      // the full radius, past the plotting circle.
      Point2D dest = new Point2D.Double (
         midX + Math.sin(2*Math.PI*i/axes.length)*(raggioTotale),
         midY + Math.cos(2*Math.PI*i/axes.length)*(raggioTotale)
       );
      Line2D line = new Line2D.Double	(origine, dest);
      g2.setPaint(Color.lightGray);
      g2.draw(line);
      g2.setPaint(Color.black);

      if (metricaAssi[i]>0){
        int misura = metricaAssi[i];
        // Splits the plotting radius into equal steps and marks each step with a zero-length line;
        // radius 160 with tick count 4 gives marks at 40, 80, 120 and 160.
        double segmento = raggio/misura;
        for (double actual=segmento; actual <=raggio; actual+= segmento){
          Point2D tacca = new Point2D.Double(
            midX + Math.sin(2*Math.PI*i/axes.length)*(actual),
            midY + Math.cos(2*Math.PI*i/axes.length)*(actual)
            );
          Line2D lineaTacca = new Line2D.Double (tacca.getX(), tacca.getY(), tacca.getX(), tacca.getY());
          g2.draw(lineaTacca);
        }
      }
      // Crea le label degli assi
      double etichettaX = midX + Math.sin(2*Math.PI*i/axes.length)*(raggio+(raggioTotale-raggio)/2);
      double etichettaY = midY + Math.cos(2*Math.PI*i/axes.length)*(raggio+(raggioTotale-raggio)/2);
      // Labels sit halfway between the plotting circle and the full radius. For indexes above n/2,
      // with integer division so axes 3 and 4 of 5, only x is pushed out to the full radius and y
      // stays.
      if (i>axes.length/2){
        etichettaX = midX + Math.sin(2*Math.PI*i/axes.length)*(raggioTotale);
      }
      Point2D etichetta = new Point2D.Double(etichettaX ,etichettaY);
      g2.drawString(axes[i].getLabel(), new Double(etichetta.getX()).floatValue(), new Double(etichetta.getY()).floatValue());
    }
    // The circle marks the plotting radius, where each axis's upper bound is drawn, or its lower
    // bound on an inward axis.
    Ellipse2D cerchio =	new Ellipse2D.Double(midX-raggio, midY-raggio, raggio*2, raggio*2);
    g2.setPaint(Color.lightGray);
    g2.draw(cerchio);
  }

  public void setBackgroundColor(Color color){
    this.backgroundColor=color;
  }

  /**
   * Appends by copying into a new array one longer, keeping the order so the new shape is painted
   * last, on top; no repaint is requested.
   */
  public void addShape(JCariRadarShape newShape){
  if (this.shapes==null){
    this.shapes = new JCariRadarShape[1];
    this.shapes[0]=newShape;
  }
  else{
    Vector v = new Vector(Arrays.asList(this.shapes));
    v.add(newShape);
    this.shapes =  (JCariRadarShape[]) v.toArray(new JCariRadarShape[v.size()]);
    }
  }

  /**
   * Builds a shape by looking up each axis's mnemonic code in the table and parsing the value's
   * text as a double; a missing key or an unparsable value adds nothing.
   */
  public void addShape(Hashtable coord, Color color, boolean filled){
    JCariRadarShape shape = new JCariRadarShape();
    double[] shapeCoord = new double[this.axes.length];
    shape.setColor(color);
    shape.setFilled(filled);
    try{
      for (int i=0; i<this.axes.length; i++){
        String code = this.axes[i].getMnemonicCode();
        // Appending a missing (null) value yields the text "null", which the next check treats as
        // absent; a stored string "null" is treated the same way.
        String c = new StringBuffer().append(coord.get(code)).toString();
        if (c.equals("null")) {
          System.out.println("Coordinata nulla");
          return;
        }
        shapeCoord[i] = Double.parseDouble(c);
      }

      shape.setCoordinates(shapeCoord);
      this.addShape(shape);
    }
    catch(Exception e){
      e.printStackTrace();
      return;
    }
  }

  /**
   * Same as the three-argument version, with the bold flag set as well.
   */
  public void addShape(Hashtable coord, Color color, boolean filled, boolean bold){
    JCariRadarShape shape = new JCariRadarShape();
    double[] shapeCoord = new double[this.axes.length];
    shape.setColor(color);
    shape.setFilled(filled);
    shape.setBold(bold);
    try{
      for (int i=0; i<this.axes.length; i++){
        String code = this.axes[i].getMnemonicCode();
        String c = new StringBuffer().append(coord.get(code)).toString();
        if (c.equals("null")) {
          System.out.println("Coordinata nulla");
          return;
        }
        shapeCoord[i] = Double.parseDouble(c);
      }

      shape.setCoordinates(shapeCoord);
      this.addShape(shape);
    }
    catch(Exception e){
      e.printStackTrace();
      return;
    }
  }

  /**
   * Also drops the shapes given to the constructor; paint then draws only axes, ticks, labels and
   * circle until a shape is added.
   */
  public void removeAllShapes(){
    this.shapes= null;
  }

 /**
  * Swaps the shape at index with the last one so it is painted on top; the shape that was last
  * takes its old place. An index at or beyond the length is ignored.
  */
 public void shapeOnTheTop(int index){
    if (this.shapes!=null && this.shapes.length>index){
      JCariRadarShape tempShape;
      tempShape = this.shapes[this.shapes.length-1];
      this.shapes[this.shapes.length-1]=this.shapes[index];
      this.shapes[index]=tempShape;
    }
 }

  /**
  * Dumps a component into a image and saves it as JPEG
  * @param myComponent the component to dump
  * @param filename specifies the location and name of the image
  */
  public static void saveRadarAsJPEG(Component myComponent, String filename) {
    // Paints the component into an RGB image of its current size, then encodes it with the com.sun
    // JPEG codec; the stream is closed even when encoding fails, and errors are printed rather
    // than thrown.
    Dimension size = myComponent.getSize();
    BufferedImage myImage =
      new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g2 = myImage.createGraphics();
    myComponent.paint(g2);
    try {
      OutputStream out = new FileOutputStream(filename);
      try {
        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
        encoder.encode(myImage);
      } finally {
        out.close();
      }
    } catch (Exception e) {
    e.printStackTrace();
    }
  }

}
