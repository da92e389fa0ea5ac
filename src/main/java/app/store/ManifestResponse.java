/*
 * Response whose data pairs a hash with a Manifest. The Manifest groups per-key Quota usage,
 * included and excluded tag lists, a version string, a Rate and a nested map of strings. AppConfig
 * and UpdateResponse embed the same Manifest type.
 */
package app.store;

import app.annotation.Label;
import api.BaseResponse;

import java.util.List;
import java.util.Map;

public class ManifestResponse extends BaseResponse<ManifestResponse.ManifestData> {

    /**
     * Manifest, Rate and Quota are inner classes, while TagData, Tag and ManifestData are static
     * and can be built on their own.
     */
    public class Manifest {
        @Label("")
        public Map<String, Quota> metadata;
        @Label("")
        public TagData tagData;
        @Label("")
        public String version;
        @Label("")
        public Rate rate;
        /**
         * Outer key maps to its own string-to-string map; stays null unless filled.
         */
        @Label("")
        public Map<String, Map<String, String>> quotas = null;
    }

    public static class TagData {
        @Label("")
        public List<Tag> excludedTags;
        @Label("")
        public List<Tag> tags;
    }

    public static class Tag {
        @Label("")
        public String name;
        @Label("")
        public String url;
    }

    public class Rate {
        @Label("")
        public float ratio = 0.0f;
    }


    public static class ManifestData {
        @Label("")
        public String hash = null;
        @Label("")
        public Manifest manifest = null;
    }

    /**
     * Holds a used count and a reset time stored as a long.
     */
    public class Quota {
        @Label("")
        public int usedCount;
        @Label("")
        public long resetTime;
    }

}
