/*
 * A PairPayload subtype that passes a category and a text to the superclass constructor and adds
 * nothing else.
 */
package callbacks;

public class StringParam extends PairPayload {

    public StringParam(String category, String text) {
        super(category, text);
    }
}
