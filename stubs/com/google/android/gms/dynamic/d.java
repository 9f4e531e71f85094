/*
 * Stand-in for the Play-services dynamic object wrapper (obfuscated name dynamic.d, as the first
 * commit's maps/model/a files call it): an object handed across a binder.
 */
package com.google.android.gms.dynamic;

import android.os.IInterface;

public interface d extends IInterface {
}
