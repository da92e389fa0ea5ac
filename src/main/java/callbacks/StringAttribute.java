/*
 * A PairPayload subtype whose constructor passes a key and a value straight to the superclass.
 */
package callbacks;

public class StringAttribute extends PairPayload {

    public StringAttribute(String key, String value) {
        super(key, value);
    }
}
