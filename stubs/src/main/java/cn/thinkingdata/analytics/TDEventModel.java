// Stand-in for ThinkingData's TDEventModel (no ThinkingData on this machine): an event name with its properties.
package cn.thinkingdata.analytics;

import org.json.JSONObject;

public abstract class TDEventModel {
    private final String eventName;
    private final JSONObject properties;

    protected TDEventModel(String eventName, JSONObject properties) {
        this.eventName = eventName;
        this.properties = properties;
    }

    public String getEventName() {
        return eventName;
    }

    public JSONObject getProperties() {
        return properties;
    }
}
