package app.model2;

import annotation.a_2;

public class MetadataRecord {
    @a_2("")
    public String label;

    @a_2("")
    public String tag;

    @a_2("")
    public String url;

    @a_2("")
    public int version;

    @a_2("")
    public int count;

}
