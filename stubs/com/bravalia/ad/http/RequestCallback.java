// Stand-in for com.bravalia.ad.http.RequestCallback (the maker's ad SDK): answer of an SDK request.
package com.bravalia.ad.http;

public interface RequestCallback {
    void onFail(Throwable throwable);

    void onSuccess(String result);
}
