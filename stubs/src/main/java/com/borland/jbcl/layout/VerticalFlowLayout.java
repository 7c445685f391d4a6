// Stand-in for JBuilder's com.borland.jbcl.layout.VerticalFlowLayout (no registry serves it): a working top-to-bottom layout manager.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * Stacks the visible components from the top, one under another, each at its preferred height and
 * stretched to the container's width, with hgap at the sides and vgap around each one.
 */
public class VerticalFlowLayout implements LayoutManager, Serializable {

	private static final long serialVersionUID = 1L;

	private int hgap = 5;
	private int vgap = 5;

	public VerticalFlowLayout() {
	}

	public void setVgap(int vgap) {
		this.vgap = vgap;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	private Dimension layoutSize(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int w = 0;
			int h = vgap;
			Component[] comps = parent.getComponents();
			for (int i = 0; i < comps.length; i++) {
				if (!comps[i].isVisible()) {
					continue;
				}
				Dimension d = preferred ? comps[i].getPreferredSize() : comps[i].getMinimumSize();
				w = Math.max(w, d.width);
				h += d.height + vgap;
			}
			return new Dimension(w + 2 * hgap + in.left + in.right, h + in.top + in.bottom);
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int width = parent.getWidth() - in.left - in.right - 2 * hgap;
			int y = in.top + vgap;
			Component[] comps = parent.getComponents();
			for (int i = 0; i < comps.length; i++) {
				if (!comps[i].isVisible()) {
					continue;
				}
				Dimension d = comps[i].getPreferredSize();
				comps[i].setBounds(in.left + hgap, y, Math.max(width, 0), d.height);
				y += d.height + vgap;
			}
		}
	}
}
