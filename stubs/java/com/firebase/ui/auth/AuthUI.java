// Stands in for FirebaseUI auth (1.x/2.x API): builds the Intent that opens the stand-in sign-in
// screen (SignInActivity) for the chosen providers.
package com.firebase.ui.auth;

import android.app.ActivityThread;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {
    static final String EXTRA_LOGO = "logo";
    static final String EXTRA_THEME = "theme";

    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {
        final String providerId;
        final ArrayList<String> permissions;

        private IdpConfig(String providerId, ArrayList<String> permissions) {
            this.providerId = providerId;
            this.permissions = permissions;
        }

        public static class Builder {
            private final String providerId;
            private List<String> permissions = new ArrayList<>();

            public Builder(String providerId) {
                this.providerId = providerId;
            }

            public Builder setPermissions(List<String> permissions) {
                this.permissions = permissions;
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig(providerId, new ArrayList<>(permissions));
            }
        }
    }

    public class SignInIntentBuilder {
        private List<IdpConfig> providers = new ArrayList<>();
        private int logo;
        private int theme;

        /**
         * The list is kept as given. FirebaseUI throws when a provider is set twice, but here a
         * repeated provider id only overwrites the earlier one's extra in build.
         */
        public SignInIntentBuilder setProviders(List<IdpConfig> providers) {
            this.providers = providers;
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            this.logo = logo;
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        /** Each provider id is an extra holding that provider's permissions. */
        public Intent build() {
            Intent intent = new Intent(ActivityThread.currentApplication(), SignInActivity.class);
            for (IdpConfig provider : providers) {
                intent.putStringArrayListExtra(provider.providerId, provider.permissions);
            }
            return intent.putExtra(EXTRA_LOGO, logo).putExtra(EXTRA_THEME, theme);
        }
    }
}
