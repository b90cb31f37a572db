// Stand-in for AIHelp's TlsSniSocketFactory (the library is not on this machine): a working SSLSocketFactory for
// connections made to an IP address that send the real domain (the connection's "Host" request property) as SNI.
package net.aihelp.core.net.http.config;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSniSocketFactory extends SSLSocketFactory {
    private static final String TAG = "TlsSniSocketFactory";

    private final SSLSocketFactory delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();
    private final HttpsURLConnection conn;
    private final String hostAtCreation;

    public TlsSniSocketFactory(HttpsURLConnection conn) {
        this.conn = conn;
        this.hostAtCreation = conn.getRequestProperty("Host");
    }

    // createSocket() (unconnected) is left to SocketFactory, which refuses it: the connection then opens a plain socket
    // and layers TLS over it through the method below, where the SNI is set.
    @Override
    public Socket createSocket(Socket plainSocket, String host, int port, boolean autoClose) throws IOException {
        String domain;
        try {
            domain = conn.getRequestProperty("Host");
        } catch (IllegalStateException e) {
            // The JDK's connection no longer answers once connected; use the value it had when this factory was made.
            domain = hostAtCreation;
        }
        if (domain == null || domain.isEmpty()) {
            domain = host;
        }
        SSLSocket ssl = (SSLSocket) delegate.createSocket(plainSocket, host, port, autoClose);
        SSLParameters parameters = ssl.getSSLParameters();
        parameters.setServerNames(Collections.singletonList(new SNIHostName(domain)));
        ssl.setSSLParameters(parameters);
        Log.i(TAG, "createSocket " + host + ":" + port + " SNI " + domain);
        return ssl;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}
