// Stand-in for JBuilder's com.borland.jbcl.layout.XYConstraints (no registry serves it): the constraints XYLayout reads.
package com.borland.jbcl.layout;

import java.io.Serializable;

/**
 * Position and size of one component in an {@link XYLayout}. A width or height of -1 (or less)
 * means "the component's preferred size".
 */
public class XYConstraints implements Serializable {

	private static final long serialVersionUID = 1L;

	int x;
	int y;
	int width;
	int height;

	public XYConstraints(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
