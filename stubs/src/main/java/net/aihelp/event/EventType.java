// Stand-in for AIHelp's EventType (no AIHelp on this machine).
package net.aihelp.event;

public enum EventType {
    INITIALIZATION
}
