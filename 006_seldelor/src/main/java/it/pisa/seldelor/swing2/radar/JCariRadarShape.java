/*
 * Holds one radar polygon: its values per axis, colour, fill and bold flags, and the pixel points
 * that JCariRadarChart computes during paint and reads back to draw it.
 */
package it.pisa.seldelor.swing2.radar;

import java.awt.Color;
import java.awt.geom.Point2D;

public class JCariRadarShape {

  /**
   * One value per chart axis, in the same order as the axes; the setter keeps the given array
   * without copying it.
   */
  private double[] coordinates;
  private Color color = Color.black;
  public boolean filled = false;
  public boolean bold = false;
  /**
   * Null until the chart has painted this shape, then recomputed on every paint.
   */
  private Point2D[] pointsOnChart;

  public JCariRadarShape(double[] coordinates, Color color, boolean filled) {
    // this() keeps the defaults, black colour and both flags false, until the given values are
    // applied below.
    this();
    setColor(color);
    setCoordinates(coordinates);
    setFilled(filled);
  }


  public JCariRadarShape(double[] coordinates, Color color, boolean filled, boolean bold) {
    this(coordinates, color, filled);
    setBold(bold);
  }

  public JCariRadarShape() {
  }

  public Color getColor() {
    return color;
  }

  public double[] getCoordinates() {
    return coordinates;
  }

  public void setColor(Color color) {
    this.color = color;
  }

  public void setCoordinates(double[] coordinates) {
    this.coordinates = coordinates;
  }

  public Point2D[] getPointsOnChart() {
    return pointsOnChart;
  }

  public void setPointsOnChart(Point2D[] pointsOnChart) {
    this.pointsOnChart = pointsOnChart;
  }

  public boolean isFilled() {
    return filled;
  }

  public void setFilled(boolean filled) {
    this.filled = filled;
  }


  public boolean isBold() {
    return bold;
  }

  public void setBold(boolean bold) {
    this.bold = bold;
  }

}
