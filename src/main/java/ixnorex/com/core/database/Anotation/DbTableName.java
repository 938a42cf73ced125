/*
 * Class-level annotation carrying a name string; when the name is omitted it defaults to the empty
 * string.
 */
package ixnorex.com.core.database.Anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME) // Make this annotation accessible using Reflection
@Target(ElementType.TYPE)
public @interface DbTableName {
    String name() default "";
}
