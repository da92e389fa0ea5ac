/*
 * Response whose data is a wide flat record of display fields (title, subtitle, label, logo, cover
 * URL, size, weight, position, start and end times) alongside embedded parts: an UpdatePackage, an
 * UpdateInfo, a ManifestResponse.Manifest and a ProductResponse.ProductDetail. Three fields are
 * typed Object, so their shape is left open.
 */
package app.store;

import app.annotation.Label;
import api.BaseResponse;

public class UpdateResponse extends BaseResponse<UpdateResponse.UpdateData> {

    public static class UpdateData {
        @Label("")
        public String route;
        @Label("")
        public float score;
        @Label("")
        public boolean active;
        @Label("")
        public String category;
        @Label("")
        public int position;
        @Label("")
        public String label;
        @Label("")
        public String rawJson;
        @Label("")
        public Object extraA;
        @Label("")
        public Object extraB;
        @Label("")
        public String subtitle;
        @Label("")
        public Object extraC;
        /**
         * Named info, but typed UpdatePackage; the UpdateInfo lives in updateInfo below.
         */
        @Label("")
        public UpdatePackage info;
        @Label("")
        public String region;
        @Label("")
        public int width;
        @Label("")
        public int endTime;
        @Label("")
        public int startTime;
        @Label("")
        public int height;
        @Label("")
        public String titleText;
        @Label("")
        public int weight;
        @Label("")
        public int maxCount;
        @Label("")
        public String coverUrl;

        @Label("")
        public String logo;
        @Label("")
        public String tag;
        @Label("")
        public ManifestResponse.Manifest manifest;

        /**
         * Stays null when absent, so readers must check before using it.
         */
        @Label("")
        public ProductResponse.ProductDetail productDetail = null;

        @Label("")
        public String alias = null;

        @Label("")
        public UpdateInfo updateInfo;

    }

    /**
     * Describes a downloadable package by path, zip name, integer version code and size in bytes
     * as an int.
     */
    public static class UpdatePackage {
        @Label("")
        public String path;
        @Label("")
        public int versionCode;
        @Label("")
        public String zip;
        @Label("")
        public int sizeBytes;
    }

    /**
     * Release details: flags for enabled, silent and forced, a version string, download URL, md5
     * checksum, title and changelog.
     */
    public static class UpdateInfo {
        @Label("")
        public String md5;
        @Label("")
        public boolean enabled;
        @Label("")
        public boolean silent;
        @Label("")
        public String releaseTitle;
        @Label("")
        public String url;
        @Label("")
        public String ver;
        @Label("")
        public String changelog;
        @Label("")
        public boolean forced;
    }
}
