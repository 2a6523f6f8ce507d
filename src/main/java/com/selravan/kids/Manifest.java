/*
 * Holds two custom permission name strings as constants in the nested permission class, for lookup
 * by name.
 */
package com.selravan.kids;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.takit.gpspro.permission.C2D_MESSAGE";
		public static final String gpspro = "getui.permission.GetuiService.com.takit.gpspro";
	}
}
