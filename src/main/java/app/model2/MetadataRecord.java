/*
 * Plain data holder with three strings and two ints, each field tagged with @Label.
 */
package app.model2;

import app.annotation.Label;

public class MetadataRecord {
    @Label("")
    public String label;

    @Label("")
    public String tag;

    @Label("")
    public String url;

    @Label("")
    public int version;

    @Label("")
    public int count;

}
