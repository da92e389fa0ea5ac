/*
 * Response reporting one operation result through an integer status, error message, type and
 * quantity.
 */
package app.store;

import app.annotation.Label;
import api.BaseResponse;

public class StatusResponse extends BaseResponse<StatusResponse.StatusData> {
    public static class StatusData {
        @Label("")
        public String errorMsg;
        @Label("")
        public String type;
        @Label("")
        public int quantity;
        @Label("")
        public int status;
    }
}
