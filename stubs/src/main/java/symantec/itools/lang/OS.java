// Stand-in for Visual Cafe's symantec.itools.lang.OS (no registry serves it): the platform test cariCalendar calls.
package symantec.itools.lang;

public class OS {

	private OS() {
	}

	public static boolean isMacintosh() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
	}
}
