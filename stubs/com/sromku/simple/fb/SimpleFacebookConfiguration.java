/*
 * Stand-in for the Simple Facebook library (com.sromku.simple.fb), which no registry serves.
 * Facebook sign-in is a service that is not rebuilt here: this stand-in signs nobody in.
 */
package com.sromku.simple.fb;

import com.facebook.login.DefaultAudience;

/** The app's Facebook settings: app id, namespace, permissions and audience. */
public class SimpleFacebookConfiguration {
    private final String appId;
    private final String namespace;
    private final Permission[] permissions;
    private final boolean askForAllPermissionsAtOnce;
    private final DefaultAudience defaultAudience;

    private SimpleFacebookConfiguration(Builder builder) {
        appId = builder.appId;
        namespace = builder.namespace;
        permissions = builder.permissions;
        askForAllPermissionsAtOnce = builder.askForAllPermissionsAtOnce;
        defaultAudience = builder.defaultAudience;
    }

    /**
     * Only the app id can be read back in this stub; the other settings are stored but no getter
     * returns them, unlike the library's configuration, which also exposes its namespace and
     * permissions.
     */
    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private String appId;
        private String namespace;
        private Permission[] permissions = new Permission[0];
        private boolean askForAllPermissionsAtOnce;
        private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setAskForAllPermissionsAtOnce(boolean askForAllPermissionsAtOnce) {
            this.askForAllPermissionsAtOnce = askForAllPermissionsAtOnce;
            return this;
        }

        public Builder setDefaultAudience(DefaultAudience defaultAudience) {
            this.defaultAudience = defaultAudience;
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(this);
        }
    }
}
