// Stand-in for the Amazon In-App Purchasing API's GetUserIdResponse: the store's user id for this app.
package com.amazon.inapp.purchasing;

public class GetUserIdResponse {

    private final String userId;

    GetUserIdResponse(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
