/*
 * Runtime-retained marker for fields, readable by reflection; it carries no values and appears on
 * DatabaseTableLocalId.local_id.
 */
package ixnorex.com.core.database.Anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbAutoincrement {
}
