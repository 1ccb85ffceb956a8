// Stand-in for the Amazon In-App Purchasing API's Offset: where a purchase-updates request starts
// in the user's purchase history (BEGINNING: from the first purchase).
package com.amazon.inapp.purchasing;

public final class Offset {

    public static final Offset BEGINNING = new Offset();

    private Offset() {}
}
