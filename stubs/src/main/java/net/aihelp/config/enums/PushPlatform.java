// Stand-in for AIHelp's PushPlatform (no AIHelp on this machine).
package net.aihelp.config.enums;

public enum PushPlatform {
    FIREBASE
}
