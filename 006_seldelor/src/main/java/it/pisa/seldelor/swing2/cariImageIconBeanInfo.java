/*
 * Describes cariImageIcon to JavaBeans introspection. getPropertyDescriptors exposes seven
 * properties: actionDB, imageLocation and imageObserver have setters, and the other four are
 * read-only. getIcon maps each BeanInfo icon kind to a file-name field and loads that file through
 * SimpleBeanInfo.loadImage.
 */
package it.pisa.seldelor.swing2;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class cariImageIconBeanInfo extends SimpleBeanInfo {

  Class beanClass;
  String iconColor16x16Filename;
  String iconColor32x32Filename;
  String iconMono16x16Filename;
  String iconMono32x32Filename;

  public  cariImageIconBeanInfo() {
      beanClass = cariImageIcon.class;
  }

  /**
   * Each descriptor checks that the named methods exist on beanClass. If any lookup fails, the
   * stack trace is printed and null is returned, and the Introspector then falls back to finding
   * properties by reflection.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      PropertyDescriptor _actionDB = new PropertyDescriptor ( "actionDB", beanClass, "getActionDB", "setActionDB" );
      PropertyDescriptor _iconHeight = new PropertyDescriptor ( "iconHeight", beanClass, "getIconHeight", null );
      PropertyDescriptor _iconWidth = new PropertyDescriptor ( "iconWidth", beanClass, "getIconWidth", null );
      PropertyDescriptor _image = new PropertyDescriptor ( "image", beanClass, "getImage", null );
      PropertyDescriptor _imageLoadStatus = new PropertyDescriptor ( "imageLoadStatus", beanClass, "getImageLoadStatus", null );
      PropertyDescriptor _imageLocation = new PropertyDescriptor ( "imageLocation", beanClass, "getImageLocation", "setImageLocation" );
      PropertyDescriptor _imageObserver = new PropertyDescriptor ( "imageObserver", beanClass, "getImageObserver", "setImageObserver" );

      PropertyDescriptor[] pds = new PropertyDescriptor[] {
        _actionDB,
        _iconHeight,
        _iconWidth,
        _image,
        _imageLoadStatus,
        _imageLocation,
        _imageObserver
      };
      return pds;
    }
    catch(IntrospectionException ex) {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * A null file name or an unrecognised icon kind yields null, meaning no icon for that kind.
   */
  public Image getIcon(int iconKind) {
    switch ( iconKind ) {
    case BeanInfo.ICON_COLOR_16x16:
        return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;
    case BeanInfo.ICON_COLOR_32x32:
        return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;
    case BeanInfo.ICON_MONO_16x16:
        return iconMono16x16Filename != null  ? loadImage(iconMono16x16Filename)  : null;
    case BeanInfo.ICON_MONO_32x32:
        return iconMono32x32Filename != null  ? loadImage(iconMono32x32Filename)  : null;
    }

    return null;
  }

}
