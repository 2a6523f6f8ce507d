// Stand-in for Google Play services' ConnectionResult (Play services are absent here).
package com.google.android.gms.common;

public final class ConnectionResult {
}
