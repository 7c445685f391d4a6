package it.pisa.seldelor.swing2;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean description for JCariTextField. The bean class is loaded by name once and cached; if it is
 * missing, the ClassNotFoundException becomes a NoClassDefFoundError.
 */
public class JCariTextFieldBeanInfo extends SimpleBeanInfo {
  protected static final  String  m_WinHelpID = "0x600FB";

  /**
   * Returns a class reference to: JCariTextField
   * 
   * @return Class reference to JCariTextField (not null)
   **/
  static Class  beanClassCache;
  protected Class getBeanClass() {
    Class cls = beanClassCache;

    if (cls == null) {
      try {
        cls = Class.forName ("it.pisa.seldelor.swing2.JCariTextField"); 
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError (e.getMessage());
      }
      beanClassCache = cls;
    }

    return (cls);
  }

  /**
   * Array of PropertyDescriptors for the bean
   *
   * @return array of PropertyDescriptors
   **/
  public PropertyDescriptor[] getPropertyDescriptors() {
    // mask and document use the default getter and setter names. document is hidden from builders.
    // Any IntrospectionException is rethrown as an Error.
    Class beanClass = getBeanClass();

    try {
      PropertyDescriptor   mask = new PropertyDescriptor ( "mask", beanClass);
      PropertyDescriptor   document = new PropertyDescriptor ( "document", beanClass);
      PropertyDescriptor    DBName = new PropertyDescriptor("DBName", beanClass, "getDBName", "setDBName");
      PropertyDescriptor TableName = new PropertyDescriptor ("TableName", getBeanClass(), "getTableName", "setTableName" );
      PropertyDescriptor Valid = new PropertyDescriptor ("Valid", beanClass, "getValid", "setValid" );
      document.setHidden (true);



   PropertyDescriptor rv[] = { mask, document, DBName, TableName, Valid};

      return rv;
    } catch (IntrospectionException e) {
      throw new Error (e.toString());
    }
  }

  /**
   * Returns an image to use as the icon for the bean
   *
   * @return image for the bean
   **/
  public java.awt.Image getIcon (int iconKind) {
    Image img;

    // Color and mono icons of the same size share one image; any other kind gives null.
    switch (iconKind) {
    case ICON_COLOR_16x16:
    case ICON_MONO_16x16:
      img = loadImage( "/IMAGES/jmask16.gif" );
      break;
    case ICON_COLOR_32x32:
    case ICON_MONO_32x32:
      img = loadImage( "/IMAGES/jmask32.gif" );
      break;
    default:
      img = null;
      break;
    }

    return img;
  }

  /**
   * Get the additional BeanInfos
   * 
   * @return array of additional bean info objects
   **/
  public BeanInfo[] getAdditionalBeanInfo () {
    try {
      BeanInfo [] bi = new BeanInfo[1];

      // Adds the superclass's bean info, so inherited properties are listed along with the ones
      // declared here.
      bi[0] = Introspector.getBeanInfo (getBeanClass().getSuperclass());

      return bi;
    } catch (IntrospectionException e) {
      throw new Error (e.toString());
    }
  }
}
