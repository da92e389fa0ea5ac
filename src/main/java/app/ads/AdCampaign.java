package app.ads;

import ar.c_2;

import java.util.List;

import text.codec.XorCodec;

public class AdCampaign extends c_2 {

    @ha.a_2("")
    public String type;
    @ha.a_2("")
    public long timestamp;
    @ha.a_2("")
    public boolean active;
    @ha.a_2("")
    public String format;
    @ha.a_2("")
    public AdNetworkInfo networkInfo;
    @ha.a_2("")
    public String token;
    @ha.a_2("")
    public String title;
    @ha.a_2("")
    public int priority;
    @ha.a_2("")
    public String imageUrl;
    @ha.a_2("")
    public String description;
    @ha.a_2("")
    public String clickUrl;

    @ha.a_2("")
    public String label = XorCodec.xorDecodeToString(new byte[]{}, "");

    @ha.a_2("")
    public String footer = XorCodec.xorDecodeToString(new byte[]{}, "");

    public static class AdNetworkInfo {
        @ha.a_2("")
        public String packageName;
        @ha.a_2("")
        public String sdkKey;
        @ha.a_2("")
        public String appName;
        @ha.a_2("")
        public String version;
        @ha.a_2("")
        public int versionCode;
        @ha.a_2("")
        public String bundleId;
        @ha.a_2("")
        public String region;

        @ha.a_2("")
        public List<String> tags;
        @ha.a_2("")
        public int rank;
        @ha.a_2("")
        public String network;
        @ha.a_2("")
        public int weight;
    }
}
