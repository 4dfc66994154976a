// Stand-in for Google Play services' Api (play-services-base): the name of an API a GoogleApiClient
// is built with. The stand-ins need no options, so it carries nothing.
package com.google.android.gms.common.api;

public final class Api {
}
