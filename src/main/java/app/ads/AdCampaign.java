/*
 * Holds one ad campaign's data as public mutable fields, each tagged with a Label annotation, plus
 * a nested type for network and app details. The class has no logic of its own, so whatever fills
 * or reads it works on the fields directly. Two string fields get an initial value from XorCodec
 * at construction, while the rest keep Java defaults until assigned.
 */
package app.ads;

import app.annotation.Label;
import ar.c_2;

import java.util.List;

import text.codec.XorCodec;

public class AdCampaign extends c_2 {

    @Label("")
    public String type;
    @Label("")
    public long timestamp;
    @Label("")
    public boolean active;
    @Label("")
    public String format;
    @Label("")
    public AdNetworkInfo networkInfo;
    @Label("")
    public String token;
    @Label("")
    public String title;
    @Label("")
    public int priority;
    @Label("")
    public String imageUrl;
    @Label("")
    public String description;
    @Label("")
    public String clickUrl;

    /**
     * This initializer runs on every construction, so each new campaign makes its own decode call
     * for label, and again for footer.
     */
    @Label("")
    public String label = XorCodec.xorDecodeToString(new byte[]{}, "");

    @Label("")
    public String footer = XorCodec.xorDecodeToString(new byte[]{}, "");

    /**
     * Static nested, so it can be built without an AdCampaign; a campaign refers to one through
     * networkInfo, which stays null until set.
     */
    public static class AdNetworkInfo {
        @Label("")
        public String packageName;
        @Label("")
        public String sdkKey;
        @Label("")
        public String appName;
        @Label("")
        public String version;
        @Label("")
        public int versionCode;
        @Label("")
        public String bundleId;
        @Label("")
        public String region;

        /**
         * No list is created here, so tags is null until a caller assigns one.
         */
        @Label("")
        public List<String> tags;
        @Label("")
        public int rank;
        @Label("")
        public String network;
        @Label("")
        public int weight;
    }
}
