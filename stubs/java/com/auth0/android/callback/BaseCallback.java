// Stands in for Auth0.Android 1.x's BaseCallback: the result or the error of a request.
package com.auth0.android.callback;

public interface BaseCallback<T, U> {
    void onSuccess(T payload);

    void onFailure(U error);
}
