// Stand-in for an empty Kotlin runtime facade superclass.
package app.ranges;

public class RangesKt___RangesKt {
}
