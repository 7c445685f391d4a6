/*
 * Supplies JavaBeans introspection data for JCariComboBox: an explicit list of eleven properties,
 * each bound to the getter and setter named beside it, plus per-kind icon images. A builder tool
 * reads getPropertyDescriptors to learn what to expose and getIcon for its palette image.
 */
package it.pisa.seldelor.swing2;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean Info for JCariComboBox
 */
public class JCariComboBoxBeanInfo extends SimpleBeanInfo {

	@SuppressWarnings("rawtypes")
	Class	beanClass;

	/**
	 * Resource names for each icon kind; getIcon loads an image only for a name that is non-null.
	 */
	String	iconColor16x16Filename;
	String	iconColor32x32Filename;
	String	iconMono16x16Filename;
	String	iconMono32x32Filename;

	@SuppressWarnings("rawtypes")
	public JCariComboBoxBeanInfo() {
		beanClass = JCariComboBox.class;
	}

	@SuppressWarnings("unchecked")
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			PropertyDescriptor _actionDB = new PropertyDescriptor("actionDB", beanClass, "getActionDB", "setActionDB");
			PropertyDescriptor _background = new PropertyDescriptor("background", beanClass, "getBackground",
					"setBackground");
			PropertyDescriptor _DBName = new PropertyDescriptor("DBName", beanClass, "getDBName", "setDBName");
			// The boolean property uses the isEditable getter rather than a get-prefixed one.
			PropertyDescriptor _editable = new PropertyDescriptor("editable", beanClass, "isEditable", "setEditable");
			PropertyDescriptor _myvalue = new PropertyDescriptor("myvalue", beanClass, "getMyvalue", "setMyvalue");
			PropertyDescriptor _foreground = new PropertyDescriptor("foreground", beanClass, "getForeground",
					"setForeground");
			PropertyDescriptor _myvalues = new PropertyDescriptor("myvalues", beanClass, "getMyvalues", "setMyvalues");
			PropertyDescriptor _noselection = new PropertyDescriptor("noselection", beanClass, "getNoselection",
					"setNoselection");
			PropertyDescriptor _selectedIndex = new PropertyDescriptor("selectedIndex", beanClass, "getSelectedIndex",
					"setSelectedIndex");
			PropertyDescriptor _tableName = new PropertyDescriptor("tableName", beanClass, "getTableName",
					"setTableName");
			PropertyDescriptor _valid = new PropertyDescriptor("valid", beanClass, "getValid", "setValid");
			// The array order, not the creation order, decides the order the properties are
			// reported in; myvalue comes after foreground here.
			PropertyDescriptor pds[] = { _actionDB, _background, _DBName, _editable, _foreground, _myvalue, _myvalues,
					_noselection, _selectedIndex, _tableName, _valid };
			return pds;

		} catch (IntrospectionException ex) {
			ex.printStackTrace();

			return null;
		}

	}

	public Image getIcon(int iconKind) {
		switch (iconKind) {
			case BeanInfo.ICON_COLOR_16x16:
				// loadImage resolves the name as a resource relative to this BeanInfo class and
				// yields null if it cannot be read.
				return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;
			case BeanInfo.ICON_COLOR_32x32:
				return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;
			case BeanInfo.ICON_MONO_16x16:
				return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null;
			case BeanInfo.ICON_MONO_32x32:
				return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null;
		}
		return null;
	}
}
