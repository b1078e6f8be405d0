/*
 * Declares a client-connection contract covering connect and disconnect, connection-state queries,
 * listeners, remote-service requests with scopes, sign-in handling and the endpoint's exposed
 * features.
 */
package service.connection;

import com.google.android.gms.common.Feature;

import java.util.Set;

import audio.bridge.FocusListener;
import b3.ResultCallback;
import b3.DisconnectListener;

public interface ApiClient {
    void setCallback(FocusListener listener);

    int getMinApkVersion();

    void connect();

    void disconnect();

    boolean isConnected();

    boolean isConnecting();

    Feature[] getAvailableFeatures();

    String getEndpointPackageName();

    void addConnectionListener(DisconnectListener listener);

    void requestRemoteService(ResultCallback callback, Set scopes);

    boolean requiresSignIn();

    void connectWithAccount(String aliasName);

    Set getScopes();
}
