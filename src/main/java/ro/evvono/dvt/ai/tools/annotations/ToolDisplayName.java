/*
 * Declares a runtime-visible, subclass-inherited type annotation whose single required string
 * value is read back through reflection.
 */
package ro.evvono.dvt.ai.tools.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ToolDisplayName {
    String value();
}
