/*
 * Null-tolerant wrappers around Commons Lang escaping, a percent-encoder for URL text, and
 * conversion between Calendar values and strings shaped like yyyy-MM-ddTHH:mm:ss.SSS±hh:mm.
 * date2string builds that shape with atLeastDigits and signed_hhmm. string2date splits it back
 * using the parallel field_names and field_offsets tables.
 */
package it.pisa.seldelor.io;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Provides some miscellaneous functions
 * dealing with string conversions.
 */
public class StringUtils {
	
	public final static String java_quote(String str) {
		String ret=null;
		if(str!=null) ret=StringEscapeUtils.escapeJava(str);
		return ret;
	}
	
	public final static String java_unquote(String str) {
		String ret=null;
		if(str!=null) ret=StringEscapeUtils.unescapeJava(str);
		return ret;
	}
	
	public final static String html_quote(String str) {
		String ret=null;
		if(str!=null) ret=StringEscapeUtils.escapeHtml(str);
		return ret;
	}
	
	public final static String html_unquote(String str) {
		String ret=null;
		if(str!=null) ret=StringEscapeUtils.unescapeHtml(str);
		return ret;
	}
	
	public final static String xml_quote(String str) {
		String ret=null;
		if(str!=null) ret=StringEscapeUtils.escapeXml(str);
		return ret;
	}
	
	public final static String xml_unquote(String str) {
		String ret=null;
		if(str!=null) ret=StringEscapeUtils.unescapeXml(str);
		return ret;
	}
	
	public final static String sql_quote(String str) {
		String ret=null;
		if(str!=null) ret=StringEscapeUtils.escapeSql(str);
		return ret;
	}
	
	/**
	 * Passes ASCII letters, digits, '_' and '-' through and encodes everything else, spaces
	 * included, as UTF-8 bytes. It walks by code point, so a surrogate pair becomes one four-byte
	 * sequence; 'é' gives %c3%a9 in lowercase hex.
	 */
	public final static String url_quote(String str) {
		if(str==null) return str;
		final StringBuffer ret=new StringBuffer(str.length());
		for(int i=0,n=str.length();i<n;) {
			final int ch=str.codePointAt(i);
			i+=Character.charCount(ch);
			// alphanumeric characters, '_' and '-' are as they are
			if((ch>='A'&&ch<='Z')||(ch>='a'&&ch<='z')||(ch>='0'&&ch<='9')||ch=='_'||ch=='-') ret.append((char)ch);
			else {
				// any other character is encoded as '%' followed by two hex
				// digits for each byte of its UTF-8 form.
				final byte[] utf8=new String(Character.toChars(ch)).getBytes(StandardCharsets.UTF_8);
				for(int j=0;j<utf8.length;j++) {
					ret.append('%');
					// Masking with 0xF after the shift drops the sign bits that a negative byte
					// carries.
					ret.append(Character.forDigit((utf8[j]>>4)&0xF,16));
					ret.append(Character.forDigit(utf8[j]&0xF,16));
				} // for
			} // if
		} // for
		return ret.toString();
	} // url_quote
	
	/**
	 * Left-pads with zeros up to digits characters and never truncates, so atLeastDigits(2,7) is
	 * "07" and atLeastDigits(2,123) is "123".
	 */
	public static String atLeastDigits(int digits,int value) {
		StringBuffer ret=new StringBuffer();
		ret.append(value);
		while(ret.length()<digits) ret.insert(0,'0');
		return ret.toString();
	}
	
	public static String date2string(Date date) {
		Calendar cal=Calendar.getInstance();
		cal.setTime(date);
		return date2string(cal);
	}
	
	public static String date2string(long time) {
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(time);
		return date2string(cal);
	}
	
	/**
	 * Subtracting JANUARY and adding 1 turns the Calendar month into 1 to 12. The suffix adds DST
	 * to the zone offset, so 3600000+3600000 ms yields +02:00.
	 */
	public static String date2string(Calendar cal) {
		return new StringBuffer(String.valueOf(atLeastDigits(4,cal.get(Calendar.YEAR)))).
			append('-').
			append(atLeastDigits(2,cal.get(Calendar.MONTH)-Calendar.JANUARY+1)).
			append('-').
			append(atLeastDigits(2,cal.get(Calendar.DAY_OF_MONTH))).
			append('T').
			append(atLeastDigits(2,cal.get(Calendar.HOUR_OF_DAY))).
			append(':').
			append(atLeastDigits(2,cal.get(Calendar.MINUTE))).
			append(':').
			append(atLeastDigits(2,cal.get(Calendar.SECOND))).
			append('.').
			append(atLeastDigits(3,cal.get(Calendar.MILLISECOND))).
			append(signed_hhmm(cal.get(Calendar.ZONE_OFFSET)+cal.get(Calendar.DST_OFFSET)))
		.toString();
	}
	
	private static final int
		field_names[]={
			Calendar.YEAR,
			Calendar.MONTH,
			Calendar.DAY_OF_MONTH,
			Calendar.HOUR_OF_DAY,
			Calendar.MINUTE,
			Calendar.SECOND,
			Calendar.MILLISECOND,
		},
		field_offsets[]={
			0,
			-1,
			0,
			0,
			0,
			0,
			0
		};
	
	public static Calendar string2date(String date) {
		final Calendar cal=Calendar.getInstance();
		int tz_pos=date.lastIndexOf('+');
		// When there is no '+', a '-' after the 'T' is taken as a negative offset; this check
		// keeps the date's own hyphens from being mistaken for one.
		if(tz_pos<0&&date.indexOf('T')>=0&&date.lastIndexOf('-')>date.indexOf('T')) tz_pos=date.lastIndexOf('-');
		if(tz_pos>=0) {
			String tz=date.substring(tz_pos);
			date=date.substring(0,tz_pos);
			cal.setTimeZone(TimeZone.getTimeZone(new StringBuffer("GMT").append(tz).toString()));
		}
		// Pieces are applied in order, and missing trailing pieces are skipped. A bare yyyy-MM-dd
		// sets only year, month and day, so the other fields keep the current time.
		String[] field_vals=date.split("[-T:\\.]");
		for(int i=0;i<field_names.length&&i<field_vals.length;++i) {
			cal.set(field_names[i],field_offsets[i]+Integer.parseInt(field_vals[i]));
		}
		return cal;
	}
	
	/**
	 * Splits the absolute offset into hours and minutes and drops the seconds. For example,
	 * -19800000 gives 5 h 30 min, so "-05:30".
	 */
	private static String signed_hhmm(int millis) {
		String sign="+";
		if(millis<0) {
			millis=-millis;
			sign="-";
		}
		int seconds=millis/1000;
		int minutes=seconds/60;
		int hours=minutes/60;
		minutes=minutes%60;
		return new StringBuffer(String.valueOf(sign)).append(atLeastDigits(2,hours)).append(':').append(atLeastDigits(2,minutes)).toString();
	}

}
