/*
 * Annotation with one required string element and Java's default class-file retention.
 */
package app.annotation;

public @interface Label {
    String value();
}
