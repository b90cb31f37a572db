// Stand-in for ThinkingData's TDFirstEventModel (no ThinkingData on this machine): an event counted once per device.
package cn.thinkingdata.analytics.model;

import cn.thinkingdata.analytics.TDEventModel;

import org.json.JSONObject;

public class TDFirstEventModel extends TDEventModel {
    public TDFirstEventModel(String eventName, JSONObject properties) {
        super(eventName, properties);
    }
}
