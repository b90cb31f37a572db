// Stand-in for AIHelp's Acknowledgment (no AIHelp on this machine): how a listener answers an event.
package net.aihelp.event;

import org.json.JSONObject;

public interface Acknowledgment {
    void acknowledge(JSONObject response);
}
