package it.pisa.seldelor.gprs2;

/**
 * This class provides a utility method (toAscii()) that converts an object to
 * its ASCII representation. This method is able to process objects of type:
 *
 *    - String
 *    - byte[]
 *    - char[]
 *    - any object
 *      In this case the output is the class name, followed by "@", the
 *      hexadecimal hash code, ": " and the object's toString() value.
 *
 * The output string keeps the printable ASCII characters (code 32..126) and
 * the special characters for new lines, tabs, form feeds and carriage returns;
 * any other character is printed as hexadecimal digits.
 *
 * For the binary bytes this method produces a two digits hexadecimal
 * representation; char values are printed with four hexadecimal digits.
 *
 * @see  #toAscii
 */

public
class AsciiUtils
{

public static void main(String[] args) {
	
	Object[] objs = new Object[] {
		new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, '\n', 11, '\f', '\r', 14, 15, 16, '@', 'A', '~', (byte)127, (byte)0x80, (byte)0x81, (byte)0xfe, (byte)0xff, 0, 1 },
		"",
	};
	
	for (int i = 0; i < objs.length; ++i) {
		System.out.println(toAsciiWithClass(objs[i], 1000));
	}
	
}

/**
 * Converts an object to ASCII, preceded by its class name.
 *
 * @param obj         The input object to convert.
 * @param max_len     The max number of elements of the input object to print;
 *                    longer inputs are followed by "...".
 * @return            A java.lang.String object. This is a "binary ASCII" string
 *                    representing the value of the input object
 */
public static String toAsciiWithClass(Object obj, int max_len) {
	try {
		StringBuffer buffer = new StringBuffer();
		print(buffer, obj, max_len, true);
		return buffer.toString();
	} catch (Throwable ex) {
		try {
			return new StringBuffer().append("[cannot convert ").append(className(obj)).append(" to ASCII: ").append(ex.getClass().getName()).append(" ").append(ex.getMessage()).append("]").toString();
		} catch (Throwable ex2) { }
	}
	return "[cannot convert object to ASCII]";
}

/**
 * Converts an object to ASCII.
 * @param obj    The input object to convert.
 * @return       A java.lang.String object. This is a "binary ASCII" string
 *               representing the value of the input object
 * @see          #toAsciiWithClass
 */
public static String toAscii(Object obj, int max_len) {
	try {
		StringBuffer buffer = new StringBuffer();
		print(buffer, obj, max_len, false);
		return buffer.toString();
	} catch (Throwable ex) {
		try {
			return new StringBuffer().append("[cannot convert ").append(className(obj)).append(" to ASCII: ").append(ex.getClass().getName()).append(" ").append(ex.getMessage()).append("]").toString();
		} catch (Throwable ex2) { }
	}
	return "[cannot convert object to ASCII]";
}



private static StringBuffer print(StringBuffer buffer, Object obj, int max_len, boolean printClassName) {
	String infix = "";
	if (printClassName) {
		printClass(buffer, obj);
		infix = ": ";
	}
	if (obj == null  ) { return buffer; }
	if (obj instanceof byte[]) { return print(buffer.append(infix), (byte[])obj,  max_len); }
	if (obj instanceof char[]) { return print(buffer.append(infix), (char[])obj,  max_len); }
	if (obj instanceof String) { return print(buffer.append(infix), (String)obj,  max_len); }
	
	printClass(buffer, obj.getClass());
	return print(buffer, new StringBuffer().append("@").append(Integer.toHexString(obj.hashCode())).append(": ").append(obj.toString()).toString(), max_len);
}

private static StringBuffer print(StringBuffer buffer, byte[] bytes, int max_len) {
	int n = Math.min(max_len, bytes.length);
	for (int i = 0; i < n; ++i) {
		byte b    = bytes[i];
		char ch   = (char)(b >= 0 ? b : (b + 256));
		printChar(buffer, ch, true);
	}
	if (bytes.length > max_len) {
		buffer.append("...");
	}
	return buffer;
}

private static StringBuffer print(StringBuffer buffer, char[] chars, int max_len) {
	int n = Math.min(max_len, chars.length);
	for (int i = 0; i < n; ++i) {
		char c = chars[i];
		printChar(buffer, c, false);
	}
	if (chars.length > max_len) {
		buffer.append("...");
	}
	return buffer;
}

private static StringBuffer print(StringBuffer buffer, String s, int max_len) {
	int n = Math.min(max_len, s.length());
	for (int i = 0; i < n; i++) {
		char c = s.charAt(i);
		printChar(buffer, c, false);
	}
	if (s.length() > max_len) {
		buffer.append("...");
	}
	return buffer;
}

private static final char[] ZEROES = {'0', '0', '0', '0'};
private static StringBuffer printChar(StringBuffer buffer, char ch, boolean use_hex2) {
	
	// ASCII chars (32..126) are printed as such...
	if (ch >= 0x20 && ch <= 0x7e) { return buffer.append(ch); }
	
	// printable control chars (\t, \n, \f, \r) are printed as such
	// ALL the rest is printed in hex
	switch (ch) {
		case '\t' :
		case '\n' :
		case '\f' :
		case '\r' : { buffer.append(ch); } break;
		default   : {
			String s = Integer.toHexString(ch);
			if (use_hex2 && s.length() <= 2) {
				buffer.append("");
				if (s.length() < 2) buffer.append('0');
				buffer.append(s);
			} else {
				buffer.append("");
				buffer.append(ZEROES, 0, 4 - s.length());
				buffer.append(s);
			}
		} break;
	}
	return buffer;
}


public static String className(Object obj) {
	StringBuffer buffer = new StringBuffer();
	printClass(buffer, obj);
	return buffer.toString();
}

public static String className(Class cls) {
	StringBuffer buffer = new StringBuffer();
	printClass(buffer, cls);
	return buffer.toString();
}

private static StringBuffer printClass(StringBuffer buffer, Object obj) {
	return printClass(buffer, (obj == null ? null : obj.getClass()));
}

private static StringBuffer printClass(StringBuffer buffer, Class cls) {
	if (cls == null) return buffer.append("null");
	int n_brackets = 0;
	while(cls.isArray()) { ++n_brackets; cls = cls.getComponentType(); }
	
	buffer.append(cls.getName());
	
	while(--n_brackets >= 0) buffer.append("[]");
	return buffer;
}
	
	

}
