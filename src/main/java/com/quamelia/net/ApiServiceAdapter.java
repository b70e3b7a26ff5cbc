/*
 * Builds a Retrofit client for ApiService against the current base URL, anew on each call.
 */
package com.quamelia.net;

import retrofit.RestAdapter;

public class ApiServiceAdapter {

    public static ApiService getInstanceWithoutClient() {
        return new RestAdapter.Builder().setEndpoint(new NetUtils().getBaseURL()).build().create(ApiService.class);
    }
}
