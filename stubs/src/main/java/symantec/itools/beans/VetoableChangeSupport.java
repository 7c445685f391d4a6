// Stand-in for Visual Cafe's symantec.itools.beans.VetoableChangeSupport (no registry serves it): java.beans' own support class.
package symantec.itools.beans;

public class VetoableChangeSupport extends java.beans.VetoableChangeSupport {

	private static final long serialVersionUID = 1L;

	public VetoableChangeSupport(Object sourceBean) {
		super(sourceBean);
	}
}
