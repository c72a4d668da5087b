// Stands in for the Facebook SDK 4.x AccessTokenSource: where an access token came from.
package com.facebook;

public enum AccessTokenSource {
    NONE,
    WEB_VIEW
}
