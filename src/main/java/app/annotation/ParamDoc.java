/*
 * Annotation whose interface constants supply the default texts for its two description elements,
 * next to two flags that default to false. It is kept in class files but not visible to reflection
 * at run time, and it appears in generated Javadoc.
 */
package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NonNls;

/**
 * Describes where the value of an annotated parameter or method comes from and where it goes.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({
        ElementType.PARAMETER,
        ElementType.METHOD,
})
public @interface ParamDoc {
    // Annotation interface fields are implicitly public static final, so these texts are
    // compile-time constants that can serve as element defaults.
    @NonNls String argumentDoc = "The method argument (if parameter was annotated) or this container (if instance method was annotated)";
    @NonNls String thisValue = "this";

    @NonNls String returnDoc = "This container (if the parameter was annotated) or the return value (if instance method was annotated)";
    @NonNls String returnValueDoc = "The return value of this method";
    @NonNls String thisTarget = "this";

    // Uses the argumentDoc text unless a use site supplies its own description.
    String argumentDescription() default argumentDoc;

    boolean nullable () default false;

    boolean checked() default false;

    String returnDescription() default returnDoc;
}
