// Stand-in for JBuilder's com.borland.jbcl.layout.XYLayout (no registry serves it): a working absolute-position layout manager.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Places each component at the x, y, width and height of its {@link XYConstraints}; a width or
 * height below 0 takes the component's preferred one. The container's preferred size is the
 * width and height set here when they are above 0, otherwise the extent of its components.
 */
public class XYLayout implements LayoutManager2, Serializable {

	private static final long serialVersionUID = 1L;

	private int width;
	private int height;
	private final Map constraints = new HashMap();

	public XYLayout() {
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void addLayoutComponent(Component comp, Object constr) {
		if (constr instanceof XYConstraints) {
			constraints.put(comp, constr);
		}
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	private XYConstraints constraintsOf(Component comp) {
		XYConstraints c = (XYConstraints) constraints.get(comp);
		return c != null ? c : new XYConstraints(0, 0, -1, -1);
	}

	private Dimension size(Component comp, XYConstraints c, boolean preferred) {
		Dimension d = (c.width < 0 || c.height < 0)
			? (preferred ? comp.getPreferredSize() : comp.getMinimumSize())
			: new Dimension();
		return new Dimension(c.width < 0 ? d.width : c.width, c.height < 0 ? d.height : c.height);
	}

	private Dimension layoutSize(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int w = 0;
			int h = 0;
			Component[] comps = parent.getComponents();
			for (int i = 0; i < comps.length; i++) {
				if (!comps[i].isVisible()) {
					continue;
				}
				XYConstraints c = constraintsOf(comps[i]);
				Dimension d = size(comps[i], c, preferred);
				w = Math.max(w, c.x + d.width);
				h = Math.max(h, c.y + d.height);
			}
			if (width > 0) {
				w = width;
			}
			if (height > 0) {
				h = height;
			}
			return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	public Dimension maximumLayoutSize(Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container parent) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container parent) {
		return 0.5f;
	}

	public void invalidateLayout(Container parent) {
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			Component[] comps = parent.getComponents();
			for (int i = 0; i < comps.length; i++) {
				XYConstraints c = constraintsOf(comps[i]);
				Dimension d = size(comps[i], c, true);
				comps[i].setBounds(in.left + c.x, in.top + c.y, d.width, d.height);
			}
		}
	}
}
