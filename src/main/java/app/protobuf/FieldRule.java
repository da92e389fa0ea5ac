/*
 * The four rules a parsed schema field can carry.
 */
package app.protobuf;

/**
 * The rule of a field in a protobuf schema, as the schema's keys name it.
 */
public enum FieldRule {
    MESSAGE,
    SINGULAR,
    OPTIONAL,
    REPEATED
}
