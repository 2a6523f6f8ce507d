// Stand-in for the maker's Volley socket extension (not served): the project's util.IOUtil.
package com.android.volley.socket;

public class IOUtil extends com.selravan.kids.util.IOUtil {
}
