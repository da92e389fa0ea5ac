package app.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a field that only documents something.
 */
@Target(ElementType.FIELD)
public @interface DocTag {
}
