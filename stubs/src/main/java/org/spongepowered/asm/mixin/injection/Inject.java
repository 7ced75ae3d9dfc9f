// Stand-in for Mixin's annotation: a handler injected into the target's method at a point.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Inject {
    /**
     * Mixin declares method as String[].
     */
    String method();

    At at();
}
