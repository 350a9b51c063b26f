/*
 * Finds Samsung multiscreen services and wraps each one in a CastDevice whose actions come back to
 * this instance. Found and lost services go to the DiscoveryListener. A connect tears down any
 * earlier connection, creates an Application for appId on channelId, registers channel and message
 * listeners, and then connects. The device is reported connected only when the TV app sends a
 * "connect" message that carries a client id. application, currentService and connectedClientId
 * hold the single active connection, and every listener captures its own Application so it ignores
 * events once a newer one has replaced it. Outgoing JSON is published under the "control" event,
 * and incoming "progress" data is forwarded to the SmartCastManager singleton.
 */
package com.norlelor.modules.smartcast.sdk;

import android.content.Context;
import android.util.Log;

import com.samsung.multiscreen.Application;
import com.samsung.multiscreen.Channel;
import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Message;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Search;
import com.samsung.multiscreen.Service;
import com.norlelor.modules.smartcast.SmartCastManager;
import com.norlelor.modules.smartcast.model.CastDevice;
import com.norlelor.modules.smartcast.sdk.services.CastService;
import com.norlelor.modules.smartcast.sdk.services.ConnectedListener;
import com.norlelor.modules.smartcast.sdk.services.DiscoveryListener;

import org.json.JSONObject;

public class SmartSDK implements CastService {
    /**
     * Created once in the constructor; it is started by startDiscovery and restarted after a
     * channel disconnect.
     */
    private Search search;
    /**
     * The service being connected; it is set before the connect attempt and again on success, and
     * cleared by disconnect and by the channel disconnect listener.
     */
    private Service currentService;
    private String appId = "YOUR_SAMSUNG_APP_ID";
    /**
     * Passed with appId when the Application is created in connect.
     */
    private String channelId = "vtvcabon";
    /**
     * The event name that sendMessage publishes under.
     */
    private String eventType = "control";
    /**
     * Incoming message events listened for in connect: progress updates and the app's connect and
     * disconnect announcements.
     */
    private String progress = "progress";
    private String clientconnect = "connect";
    private String clientDisconnect = "disconnect";
    private String appReady = "appready";
    /**
     * The client id taken from the first "connect" message of a connection. It is null until then
     * and is reset by connect and by disconnect.
     */
    private String connectedClientId = null;
    private String requestClientId = null;
    private Application application = null;
    private String TAG = "SmartSDK";
    private DiscoveryListener discoveryListener;
    private ConnectedListener connectedListener;
    private Context context;


    public SmartSDK(Context context) {
        this.context = context;

        // The discovery listeners are attached here, so they are in place before startDiscovery
        // starts the search.
        search = Service.search(context);
        search.setOnServiceFoundListener(new Search.OnServiceFoundListener() {
            @Override
            public void onFound(final Service service) {
                // 4 is passed through to CastDevice as given.
                final CastDevice castDevice = new CastDevice(service, 4) {
                    @Override
                    public void connect() {
                        super.connect();
                        // The wrapper passes itself, so a channel disconnect is reported with this
                        // device.
                        SmartSDK.this.connect(getService(), this);
                    }

                    @Override
                    public void disconnect() {
                        SmartSDK.this.disconnect();
                    }

                    @Override
                    public void sendMessage(JSONObject json) {
                        SmartSDK.this.sendMessage(json);
                    }

                    @Override
                    public boolean isConnected() {
                        // True only while the Application is connected and the current service has
                        // this wrapper's service ID.
                        return application != null && currentService != null && application.isConnected() && currentService.getId().equals(service.getId());
                    }
                };
                if (discoveryListener == null)
                    return;
                discoveryListener.onFound(castDevice);
            }
        });

        search.setOnServiceLostListener(new Search.OnServiceLostListener() {
            @Override
            public void onLost(Service service) {
                if (discoveryListener == null)
                    return;
                discoveryListener.onLost(service.getId());
            }
        });

        search.setOnStopListener(new Search.OnStopListener() {
            @Override
            public void onStop() {
                Log.d(TAG, "Search onStop() services found: ");
            }
        });



    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private void connect(final Service service, final CastDevice device) {
        // Ends the previous connection first. Once application is replaced below, the old
        // listeners see application != app and ignore their events.
        disconnect();
        application = service.createApplication(appId, channelId);
        // The Application of this connection, captured so the listeners can tell whether they
        // still belong to the live connection.
        final Application app = application;
        connectedClientId = null;

        application.setOnDisconnectListener(new Channel.OnDisconnectListener() {
            @Override
            public void onDisconnect(Client client) {
                // An event passes when application is null, cleared by disconnect(), or is still
                // this app; it is skipped only when a newer Application has replaced this one.
                if (application != null && application != app)
                    return;
                currentService = null;
                connectedListener.onDeviceDisconnected(device);
                launchParams = null;
                // Discovery is restarted after a drop, unless a search is already running.
                if (!search.isSearching()) {
                    search.start(false);
                }
            }
        });

        application.setOnConnectListener(new Channel.OnConnectListener() {
            @Override
            public void onConnect(Client client) {

            }
        });

        application.setOnClientConnectListener(new Channel.OnClientConnectListener() {
            @Override
            public void onClientConnect(Client client) {
                Log.d(TAG, "onClientConnect: ");
            }
        });

        application.setOnClientDisconnectListener(new Channel.OnClientDisconnectListener() {
            @Override
            public void onClientDisconnect(Client client) {
                if (application != null && application != app)
                    return;
                // Only the client that announced itself through a "connect" message tears the
                // connection down, and only while a service is current.
                if (connectedClientId != null && currentService != null && connectedClientId.equals(client.getId())) {
                    disconnect();
                }
            }
        });

        application.setOnErrorListener(new Channel.OnErrorListener() {
            @Override
            public void onError(com.samsung.multiscreen.Error error) {
                Log.d(TAG, "onError: " + error.getName() + " " + error.getMessage());
            }
        });

        application.addOnMessageListener(progress, new Channel.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Messages with no data are skipped. Unlike the others, this listener has no check
                // against a replaced Application.
                if (message.getData() == null)
                    return;
                SmartCastManager.getInstance().onProgress(message.getData());
            }
        });

        application.addOnMessageListener(clientconnect, new Channel.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Log.d(TAG, "clientconnect: " + message);
                if (message.getData() == null || (application != null && application != app))
                    return;

                // Only the first connect message of a connection reports connected; later ones are
                // ignored until connect or disconnect resets the id.
                if (connectedClientId == null) {
                    // The message data turned into a string serves as the client id.
                    connectedClientId = message.getData().toString();
                    connectedListener.onDeviceConnected(null);
                }

            }
        });

        application.addOnMessageListener(clientDisconnect, new Channel.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Log.d(TAG, "clientDisconnect: " + message.getData());
                if (application != null && application != app)
                    return;
                disconnect();
            }
        });

        // Set before the attempt so the client-disconnect check can match while connecting.
        currentService = service;
        application.connect(new Result<Client>() {
            @Override
            public void onError(com.samsung.multiscreen.Error error) {
                Log.d(TAG, "Application.connect onError() " + error.toString());
                // State is cleared before the error is reported; the multiscreen error code is
                // cast from long to int.
                disconnect();
                connectedListener.onConnectError((int) error.getCode());

            }

            @Override
            public void onSuccess(Client client) {
                launchParams = null;
                currentService = service;
            }
        });
    }

    private JSONObject launchParams = null;

    private void disconnect() {
        // These are cleared whether or not a connection is open.
        connectedClientId = null;
        currentService = null;
        if (application != null && application.isConnected()) {
            // The result callbacks are empty, so the outcome is not awaited.
            application.disconnect(false, new Result<Client>() {
                @Override
                public void onError(com.samsung.multiscreen.Error error) {

                }

                @Override
                public void onSuccess(Client client) {

                }
            });
            // Cleared right away, so sendMessage drops messages from here on. An Application that
            // is not connected is kept until the next connect replaces it.
            application = null;
        }

    }

    @Override
    public void startDiscovery() {
        search.start(false);
        // Called without a null check, so the discovery listener must already be set.
        discoveryListener.onDiscovering();
    }

    @Override
    public void stopDiscovery() {
        if (search == null)
            return;
        search.stop();
        discoveryListener.onStopDiscovery();
    }

    private void sendMessage(JSONObject js) {
        if (application == null) {
            return;
        }
        // Publishes the JSON under the control event to the "host" target; it is dropped when
        // there is no Application.
        application.publish(eventType, js, "host");
    }

    public DiscoveryListener getDiscoveryListener() {
        return discoveryListener;
    }

    /**
     * Takes a SmartCastManager, which therefore implements DiscoveryListener; setConnectedListener
     * below likewise relies on it implementing ConnectedListener.
     */
    public void setDiscoveryListener(SmartCastManager discoveryListener) {
        this.discoveryListener = discoveryListener;

    }

    public ConnectedListener getConnectedListener() {
        return connectedListener;
    }

    public void setConnectedListener(SmartCastManager connectedListener) {
        this.connectedListener = connectedListener;
    }
}
