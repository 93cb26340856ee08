package com.solsadex.plugin.launcher;

/**
 * Classe isolant l'enregistrement des methodes natives.
 */
public class LauncherNativeRegisterer {
    /**
     * Calling this before its native implementation is linked throws UnsatisfiedLinkError.
     */
    public static native void registerNative();
    private LauncherNativeRegisterer(){}
}
