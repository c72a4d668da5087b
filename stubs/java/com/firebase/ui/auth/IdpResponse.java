// Stands in for FirebaseUI auth's IdpResponse: what a sign-in returned (the provider, the e-mail
// address and the provider's token), carried back in the sign-in screen's result Intent.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class IdpResponse implements Parcelable {
    static final String EXTRA = "extra_idp_response";

    private final String providerId;
    private final String email;
    private final String token;

    private IdpResponse(String providerId, String email, String token) {
        this.providerId = providerId;
        this.email = email;
        this.token = token;
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        return resultIntent != null ? (IdpResponse) resultIntent.getParcelableExtra(EXTRA) : null;
    }

    public String getProviderType() {
        return providerId;
    }

    public String getEmail() {
        return email;
    }

    /** The provider's token: the Facebook access token; null for e-mail sign-ins. */
    public String getIdpToken() {
        return token;
    }

    /** Every response here comes from a completed sign-in (back returns none), so no error. */
    public int getErrorCode() {
        return Activity.RESULT_OK;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(providerId);
        dest.writeString(email);
        dest.writeString(token);
    }

    public static final Creator<IdpResponse> CREATOR = new Creator<IdpResponse>() {
        @Override
        public IdpResponse createFromParcel(Parcel in) {
            return new IdpResponse(in.readString(), in.readString(), in.readString());
        }

        @Override
        public IdpResponse[] newArray(int size) {
            return new IdpResponse[size];
        }
    };

    public static class Builder {
        private final String providerId;
        private final String email;
        private String token;

        public Builder(String providerId, String email) {
            this.providerId = providerId;
            this.email = email;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public IdpResponse build() {
            return new IdpResponse(providerId, email, token);
        }
    }
}
