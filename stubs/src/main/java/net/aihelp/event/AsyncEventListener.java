// Stand-in for AIHelp's AsyncEventListener (no AIHelp on this machine).
package net.aihelp.event;

public interface AsyncEventListener {
    void onAsyncEventReceived(String jsonEventData, Acknowledgment acknowledgment);
}
