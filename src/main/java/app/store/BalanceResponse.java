/*
 * Response whose data carries one ProductResponse.Product together with an integer status.
 */
package app.store;

import app.annotation.Label;
import api.BaseResponse;

public class BalanceResponse extends BaseResponse<BalanceResponse.BalanceData> {
    public static class BalanceData {
        @Label("")
        public ProductResponse.Product product;
        @Label("")
        public int status;
    }
}
