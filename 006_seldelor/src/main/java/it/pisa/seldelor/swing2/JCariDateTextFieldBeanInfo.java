/*
 * Supplies JavaBeans introspection data for JCariDateTextField: three explicit properties, no
 * icons, and the superclass's own introspected info merged in as additional info. Any
 * introspection failure is rethrown as an Error.
 */
package it.pisa.seldelor.swing2;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean info for JCariDateTextField
 */
public class JCariDateTextFieldBeanInfo extends SimpleBeanInfo {

	@SuppressWarnings("rawtypes")
	private final Class	beanClass;

	@SuppressWarnings("rawtypes")
	public JCariDateTextFieldBeanInfo() {
		beanClass = JCariDateTextField.class;
	}

	/**
	 * Introspects the direct superclass so its properties are merged with the three listed below.
	 */
	public BeanInfo[] getAdditionalBeanInfo() {
		try {
			BeanInfo bi[] = new BeanInfo[1];
			bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
			return bi;
		} catch (IntrospectionException e) {
			throw new Error(e.toString());
		}
	}

	public BeanDescriptor getBeanDescriptor() {
		return new BeanDescriptor(beanClass);
	}

	/**
	 * No icon is offered for any icon kind.
	 */
	public Image getIcon(int nIconKind) {
		return null;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {

			PropertyDescriptor Layout = new PropertyDescriptor("Layout", beanClass, "getLayout", "setLayout");
			Layout.setHidden(true);
			// With only a name, accessor names are derived by convention from the capitalized
			// property name, for example getMask and setMask.
			PropertyDescriptor mask = new PropertyDescriptor("mask", beanClass);
			mask.setHidden(true);

			PropertyDescriptor Document = new PropertyDescriptor("Document", beanClass);
			PropertyDescriptor[] rv = { Layout, mask, Document };
			return rv;
		} catch (IntrospectionException e) {
			throw new Error(e.toString());
		}
	}
}
