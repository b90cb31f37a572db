// Stand-in for AIHelp's UserConfig (no AIHelp on this machine).
package net.aihelp.config;

public class UserConfig {
    private final String userName;
    private final String serverId;
    private final String customData;

    private UserConfig(Builder builder) {
        this.userName = builder.userName;
        this.serverId = builder.serverId;
        this.customData = builder.customData;
    }

    @Override
    public String toString() {
        return "UserConfig{userName=" + userName + ", serverId=" + serverId + ", customData=" + customData + "}";
    }

    public static class Builder {
        private String userName;
        private String serverId;
        private String customData;

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
