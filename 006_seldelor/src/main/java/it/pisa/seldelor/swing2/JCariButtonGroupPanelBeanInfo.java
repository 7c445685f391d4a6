/*
 * Describes JCariButtonGroupPanel to JavaBeans introspection: it publishes the DBName, TableName
 * and Valid properties through their getter and setter pairs, and chains the BeanInfo of its
 * JPanel superclass so inherited properties stay visible.
 */
package it.pisa.seldelor.swing2;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean info di JCariButtonGroupPanel.
 */

public final class JCariButtonGroupPanelBeanInfo extends SimpleBeanInfo
{
  protected static final String m_WinHelpID = "0x6013F";

  protected Class getBeanClass() {
    return JCariButtonGroupPanel.class;

  } 
  /**
   * Each descriptor needs the named accessors to exist with matching types; if any is missing, the
   * IntrospectionException becomes an unchecked Error.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
  
    try {
	  PropertyDescriptor DBName= new PropertyDescriptor ( "DBName", getBeanClass(), "getDBName", "setDBName" );
	  PropertyDescriptor TableName= new PropertyDescriptor ( "TableName", getBeanClass(), "getTableName", "setTableName" );
	
	  PropertyDescriptor Valid = new PropertyDescriptor ( "Valid", getBeanClass(), "getValid", "setValid" );
      PropertyDescriptor rv[] = {DBName,TableName,Valid};
      return rv;
    }
    catch(IntrospectionException e) {
      throw new Error(e.toString());
    }

  } 

  public BeanInfo[] getAdditionalBeanInfo() {
    try {
      BeanInfo bi[] = new BeanInfo[1];
      // Introspecting JPanel here adds its properties alongside the three declared above.
      bi[0] = Introspector.getBeanInfo(getBeanClass().getSuperclass());
      return bi;
    }
    catch(IntrospectionException e) {
      throw new Error(e.toString());
    }

  } 

}
