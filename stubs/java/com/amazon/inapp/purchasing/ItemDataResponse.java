// Stand-in for the Amazon In-App Purchasing API's ItemDataResponse: the asked-for SKUs that the
// store's catalogue holds, by SKU.
package com.amazon.inapp.purchasing;

import java.util.Map;

public class ItemDataResponse {

    private final Map<String, Item> itemData;

    ItemDataResponse(Map<String, Item> itemData) {
        this.itemData = itemData;
    }

    public Map<String, Item> getItemData() {
        return itemData;
    }
}
