// Stand-in for the maker's Volley socket extension (not served): the project's networknew DnsUtil.
package com.android.volley.socket;

public class DnsUtil extends com.selravan.kids.networknew.socket.DnsUtil {
}
