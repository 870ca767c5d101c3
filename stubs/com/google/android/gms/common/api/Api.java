/* Stand-in for Google Play Services (not the real library): identifies an API (only Wearable.API). */
package com.google.android.gms.common.api;

public final class Api {
}
