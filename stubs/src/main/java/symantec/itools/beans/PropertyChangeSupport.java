// Stand-in for Visual Cafe's symantec.itools.beans.PropertyChangeSupport (no registry serves it): java.beans' own support class.
package symantec.itools.beans;

public class PropertyChangeSupport extends java.beans.PropertyChangeSupport {

	private static final long serialVersionUID = 1L;

	public PropertyChangeSupport(Object sourceBean) {
		super(sourceBean);
	}
}
