/*
 * Adds a JSON string escaper to the IOUtil helpers. It walks the input one char at a time and
 * builds the escaped copy.
 */
package com.selravan.kids.networknew.codec;

import com.selravan.kids.util.IOUtil;

/**
 * wrapInt is IOUtil's.
 */
public class Util extends IOUtil {

	/**
	 * Escapes a string for use between the quotes of a JSON string.
	 */
	public static String string2Json(String s) {
		// A null s fails at s.length().
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"':
					sb.append("\\\"");
					break;
				case '\\':
					sb.append("\\\\");
					break;
				// JSON allows '/' unescaped, but the escaped form is still valid.
				case '/':
					sb.append("\\/");
					break;
				case '\b':
					sb.append("\\b");
					break;
				case '\f':
					sb.append("\\f");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}
}
