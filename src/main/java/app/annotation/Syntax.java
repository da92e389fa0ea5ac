package app.annotation;

/**
 * Names the language that an annotated string constant is written in.
 */
public @interface Syntax {
    String value();
}
