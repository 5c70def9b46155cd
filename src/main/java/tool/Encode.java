/*
 * Re-decodes strings whose characters came from bytes read in the wrong charset. The one-argument
 * form turns the characters back into ISO-8859-1 bytes and reads them as GBK. The two-argument
 * form encodes with format and decodes with the platform default. Both return null for null input.
 */
package tool;

import java.io.UnsupportedEncodingException;

public class Encode {
	public Encode() {
	}

	
	public static String getEncoding(String strGB) {
		String str = null;
		if (strGB != null) {
			try {
				str = new String(strGB.getBytes("iso-8859-1"), "GBK");
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
		}
		return str;
	}
	
	public static String getEncoding(String strGB,String format) {
		String str = null;
		if (strGB != null) {
			try {
				str = new String(strGB.getBytes(format));
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
		}
		return str;
	}
}
