// Stand-in for Play services' FusedLocationProviderClient (location service, not rebuilt): the project only declares a field of this type.
package com.google.android.gms.location;

public interface FusedLocationProviderClient {
}
