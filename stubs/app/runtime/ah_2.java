// Stand-in for the Kotlin runtime's class metadata annotation left in the compiled code.
package app.runtime;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ah_2 {
    int k() default 1;

    int[] aen() default {};

    String[] aep() default {};

    int aet() default 0;
}
