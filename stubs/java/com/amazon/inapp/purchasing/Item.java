// Stand-in for the Amazon In-App Purchasing API's Item: one product of the store's catalogue.
package com.amazon.inapp.purchasing;

public class Item {

    public enum ItemType { CONSUMABLE, ENTITLED, SUBSCRIPTION }

    private final String title;
    private final String description;
    private final String price;
    private final ItemType itemType;

    Item(String title, String description, String price, ItemType itemType) {
        this.title = title;
        this.description = description;
        this.price = price;
        this.itemType = itemType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The price as the store shows it, currency included (e.g. "$0.99"). */
    public String getPrice() {
        return price;
    }

    public ItemType getItemType() {
        return itemType;
    }
}
