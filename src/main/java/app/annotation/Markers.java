/*
 * Groups marker annotations without elements as nested types of one class; with no @Target they
 * fit most declarations.
 */
package app.annotation;

/**
 * Nested annotation types are implicitly static, so code refers to them as Markers.Sensitive and
 * so on.
 */
public class Markers {
	public @interface Sensitive {}

	public @interface Internal {}

	public @interface Immutable {}

	public @interface ThreadSafe {}

	public @interface ReadOnly {}

	public @interface Experimental {}

	public @interface Transient {}

	public @interface Cacheable {}

	public @interface Legacy {}

	public @interface Secret {}

	public @interface Validated {}

	public @interface Trusted {}

	public @interface Regex {}

	public @interface Deferred {}

	public @interface Sealed {}
}
