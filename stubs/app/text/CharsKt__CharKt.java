// Stand-in for an empty Kotlin runtime facade superclass.
package app.text;

public class CharsKt__CharKt {
}
