/*
 * Wraps the socket factory of a TLS context created in the constructor and limits every socket it
 * returns to TLSv1, TLSv1.1 and TLSv1.2. Each createSocket overload forwards to the matching
 * delegate method, casts the result to SSLSocket and overwrites its enabled protocols before
 * returning it. Cipher-suite queries pass straight through, so protocol selection is the only
 * thing that differs from the delegate.
 */
package app.download.task;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory
{
    public static final String LOG_TAG = "b";

    public SSLSocketFactory delegate;

    /**
     * setEnabledProtocols throws IllegalArgumentException for any name the socket does not
     * support, so every entry here must be supported by the platform provider.
     */
    public final String[] protocols = new String[] {"TLSv1", "TLSv1.1", "TLSv1.2"};

    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException
    {
        // Passing null key and trust managers makes init use the installed defaults, so
        // certificate checking follows the platform.
        final SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(null, null, new SecureRandom());

        // Used only for logging; the parameters are not kept.
        SSLParameters sslParams = context.getSupportedSSLParameters();
        for (String protocol : sslParams.getProtocols()) {
            Log.d(LOG_TAG, "Context supported protocol: " + protocol);
        }

        this.delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites()
    {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public SSLSocket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
    {
        // This layered overload wraps an already connected socket, and autoClose decides whether
        // closing the TLS socket also closes that socket. The enabled list is logged before and
        // after the change so the log shows what was replaced.
        final SSLSocket sslSocket = (SSLSocket) this.delegate.createSocket(socket, host, port, autoClose);

        String[] enabledProtocols = sslSocket.getEnabledProtocols();
        for (String p : enabledProtocols) {
            Log.d(LOG_TAG, "enabled protocol: " + p);
        }
        sslSocket.setEnabledProtocols(this.protocols);

        enabledProtocols = sslSocket.getEnabledProtocols();
        for (String p : enabledProtocols) {
            Log.d(LOG_TAG, "enabled protocol: " + p);
        }

        return sslSocket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
        // The cast holds because the delegate comes from an SSLContext, whose factory creates
        // SSLSocket instances.
        final SSLSocket socket = (SSLSocket) this.delegate.createSocket(host, port);
        socket.setEnabledProtocols(this.protocols);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException
    {
        final SSLSocket socket = (SSLSocket) this.delegate.createSocket(host, port, localAddress, localPort);
        socket.setEnabledProtocols(this.protocols);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        final SSLSocket socket = (SSLSocket) this.delegate.createSocket(host, port);
        socket.setEnabledProtocols(this.protocols);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        final SSLSocket socket = (SSLSocket) this.delegate.createSocket(address, port, localAddress, localPort);
        socket.setEnabledProtocols(this.protocols);
        return socket;
    }
}
