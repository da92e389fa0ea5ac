/*
 * An event with a category name and a whole-number value.
 */
package callbacks;

public class IntParam extends PairPayload {

    public IntParam(String category, int number) {
        super(category, number);
    }
}
