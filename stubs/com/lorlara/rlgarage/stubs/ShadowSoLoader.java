/*
 * Stand-in for React Native's native library loader, which finds no native library folder on a
 * JVM. There is nothing to load: the JS engine never starts here, and its part is JsSide.
 */
package com.lorlara.rlgarage.stubs;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
    }

    @Implementation
    protected static boolean loadLibrary(String shortName) {
        return true;
    }
}
