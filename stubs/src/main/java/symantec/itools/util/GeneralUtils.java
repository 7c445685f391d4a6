// Stand-in for Visual Cafe's symantec.itools.util.GeneralUtils (no registry serves it): the null-safe equality cariCalendar calls.
package symantec.itools.util;

public class GeneralUtils {

	private GeneralUtils() {
	}

	public static boolean objectsEqual(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}
}
