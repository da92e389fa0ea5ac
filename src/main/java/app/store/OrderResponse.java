/*
 * Response returning a list of orders together with an error message and integer status. Each
 * Order carries an id, order number, type, title, pricing through price, discount and currency, a
 * quantity and free-text note and description. RewardResponse reuses Order as its data.
 */
package app.store;

import app.annotation.Label;
import api.BaseResponse;

import java.util.List;

public class OrderResponse extends BaseResponse<OrderResponse.OrderData> {
    public static class OrderData {
        @Label("")
        public String errorMsg;
        @Label("")
        public List<Order> orders;
        @Label("")
        public int status;
    }

    public static class Order {
        @Label("")
        public int id;
        @Label("")
        public String title;
        @Label("")
        public float price;
        @Label("")
        public int quantity;
        @Label("")
        public String note;
        @Label("")
        public String description;
        @Label("")
        public float discount;
        @Label("")
        public String currency;
        @Label("")
        public String type;
        @Label("")
        public String orderNo;
    }
}
