// Stand-in for NeoForge's @EventBusSubscriber, not the real annotation. The stand-in loader does
// not scan for it: the mod registers its handlers itself.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    String modid() default "";
}
