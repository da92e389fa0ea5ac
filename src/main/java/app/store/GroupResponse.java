/*
 * Response listing groups plus an overall integer status; each group has an id, members described
 * by name, author and summary, and usage stats that reuse ManifestResponse.Quota.
 */
package app.store;

import app.annotation.Label;
import api.BaseResponse;

import java.util.List;

public class GroupResponse extends BaseResponse<GroupResponse.GroupData> {

    public static class GroupData {
        @Label("")
        public List<Group> groups;
        @Label("")
        public int status;
    }

    public static class Group {
        @Label("")
        public int id;
        @Label("")
        public List<GroupMember> members;
        /**
         * Quota is an inner class of ManifestResponse, so building one needs an enclosing
         * ManifestResponse instance.
         */
        @Label("")
        public ManifestResponse.Quota stats;

    }

    public static class GroupMember {
        @Label("")
        public String name;
        @Label("")
        public String author;
        @Label("")
        public String summary;
    }
}
