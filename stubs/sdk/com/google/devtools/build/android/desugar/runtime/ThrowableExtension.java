/*
 * Stand-in for the desugar runtime's ThrowableExtension (not served by the registries).
 * Only the member the app calls: it prints the stack trace as Throwable does.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
