/*
 * Response carrying a list of catalog items, each reduced to an integer id and a count.
 */
package app.store;

import app.annotation.Label;
import api.BaseResponse;

import java.util.List;

public class CatalogResponse extends BaseResponse<CatalogResponse.CatalogData> {

    public static class CatalogData {
        @Label("")
        public List<CatalogItem> items;
    }

    public static class CatalogItem {
        @Label("")
        public int count;
        @Label("")
        public int id;
    }
}
