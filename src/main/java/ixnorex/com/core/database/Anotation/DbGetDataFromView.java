/*
 * Runtime-retained class-level annotation whose required name string must be supplied wherever it
 * is applied.
 */
package ixnorex.com.core.database.Anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DbGetDataFromView {

    String name();
}
