/*
 * Response whose data is one order record, inheriting every OrderResponse.Order field and adding
 * none.
 */
package app.store;

import api.BaseResponse;

public class RewardResponse extends BaseResponse<RewardResponse.RewardData> {
    public static class RewardData extends OrderResponse.Order {
    }
}
