/*
 * Response whose data is a single integer time value.
 */
package app.store;

import app.annotation.Label;
import api.BaseResponse;

public class TimeResponse extends BaseResponse<TimeResponse.TimeData> {
    public static class TimeData {
        @Label("")
        public int time;
    }
}
