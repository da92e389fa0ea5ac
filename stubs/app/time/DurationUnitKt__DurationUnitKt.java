// Stand-in for an empty Kotlin runtime facade superclass.
package app.time;

public class DurationUnitKt__DurationUnitKt {
}
