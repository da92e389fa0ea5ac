/*
 * Response whose data holds only a message string.
 */
package app.store;

import app.annotation.Label;
import api.BaseResponse;

public class ErrorResponse extends BaseResponse<ErrorResponse.ErrorData> {
    public static class ErrorData {
        @Label("")
        public String message;
    }
}
