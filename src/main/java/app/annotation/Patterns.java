/*
 * Holds regular-expression strings tagged with IntelliJ's @Language("RegExp"), so the IDE checks
 * and highlights them as regex syntax.
 */
package app.annotation;

import org.intellij.lang.annotations.Language;

class Patterns {
    @Language("RegExp") private static final String TEXT = "";
    @Language("RegExp") private static final String WIDTH = "";
    @Language("RegExp") private static final String emailPattern = "";
    @Language("RegExp") private static final String phonePattern = "";
    @Language("RegExp") private static final String urlPattern = "";
    @Language("RegExp") private static final String zipPattern = "";
    /**
     * Package-private rather than private, so other classes in app.annotation can read it.
     */
    @Language("RegExp")
    static final String numberPattern = "";


}
