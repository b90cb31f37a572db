// Stand-in for ThinkingData's TDConfig (no ThinkingData on this machine): holds the app id, server URL and mode.
package cn.thinkingdata.analytics;

import android.content.Context;

public class TDConfig {
    public enum TDMode {
        DEBUG,
        NORMAL
    }

    public final String appId;
    public final String serverUrl;
    public TDMode mode = TDMode.NORMAL;

    private TDConfig(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(appId, serverUrl);
    }

    public TDConfig setMode(TDMode mode) {
        this.mode = mode;
        return this;
    }

    @Override
    public String toString() {
        return "TDConfig{appId=" + appId + ", serverUrl=" + serverUrl + ", mode=" + mode + "}";
    }
}
