// Stand-in for AIHelp's LoginConfig (no AIHelp on this machine).
package net.aihelp.config;

public class LoginConfig {
    private final String userId;
    private final UserConfig userConfig;

    private LoginConfig(Builder builder) {
        this.userId = builder.userId;
        this.userConfig = builder.userConfig;
    }

    public String getUserId() {
        return userId;
    }

    public UserConfig getUserConfig() {
        return userConfig;
    }

    public static class Builder {
        private String userId;
        private UserConfig userConfig;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserConfig(UserConfig userConfig) {
            this.userConfig = userConfig;
            return this;
        }

        public LoginConfig build() {
            return new LoginConfig(this);
        }
    }
}
