// Stand-in for Mixin's annotation: the class a mixin changes.
package org.spongepowered.asm.mixin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Mixin {
    /**
     * Mixin's value is an array of targets.
     */
    Class<?> value();
}
