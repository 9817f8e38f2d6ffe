package app.converter.stabilize.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.converter.stabilize.VideoConverterInterface;

/**
 * Connection implementation for client side of conversion interface.
 * @see VideoConverterInterface
 */
public class BindingConnection implements ServiceConnection {
    public final ConverterClient owner;

    /**
     * Obtains a connection instance.
     * @param owner The conversion client with which this connection instance is
     *        associated.
     */
    public BindingConnection(ConverterClient owner) {
        this.owner = owner;
    }

    /**
     * Stores the service interface and marks the client as bound.
     * @see #owner
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // asInterface yields an interface usable across processes. The bound flag is set only
        // here, so requests made before this callback are ignored by the client.
        ConverterClient.setService(owner,
                VideoConverterInterface.Stub.asInterface(service));
        ConverterClient.setBound(owner, true);
    }

    /**
     * Clears the status of connection after service is unbound.
     * @see #owner
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The system calls this when the connection is lost, not on unbindService. Clearing the
        // flag stops the client from calling the dead interface.
        ConverterClient.setService(owner, null);
        ConverterClient.setBound(owner, false);
    }
}
