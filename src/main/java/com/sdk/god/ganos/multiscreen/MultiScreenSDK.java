/*
 * Public singleton facade that forwards configuration and state changes to the Multiscreen
 * singleton. Callers set the client id, JWT, ping URL, readiness flag and listener, then drive the
 * session through changeState. Play starts pinging, stop ends watching, and init ends the session
 * for the current TokenProvider key.
 */
package com.sdk.god.ganos.multiscreen;

import com.sdk.god.ganos.multiscreen.network.TokenProvider;

public class MultiScreenSDK {

    private static final MultiScreenSDK ourInstance = new MultiScreenSDK();

    //Init state
    public static final int STATE_INIT = 0;
    //PLAY state
    public static final int   STATE_PLAY = 1;
    //Stop State
    public static final int  STATE_STOP = 2;



    //Event unlock
    public static final int CODE_UNLOCK = 0;
    //Event lock
    public static final int CODE_LOCK = 1;
    //Event ping
    public static final int CODE_PING = 2;
    //Event start ping
    public static final int CODE_STARTPING = 3;
    //Event none
    public static final int CODE_NONE = 4;
    //Event end ping
    public static final int CODE_ENDPING = 5;
    //Event stop ping
    public static final int CODE_STOPPING = 6;
    //Event reset ping
    public static final int CODE_RESET_PING = 7;
    //Event change time ping
    public static final int CODE_CHANGE_TIME = 8;


    public static MultiScreenSDK getInstance() {
        return ourInstance;
    }


    private MultiScreenSDK() {

    }
    public void changeState(int state){


        // Any value other than the three STATE_ constants matches no case and is ignored.
        switch (state){
            case STATE_INIT:
                // The key is read from TokenProvider at call time, not cached, and is passed
                // straight to handleEnd.
                String key = TokenProvider.getKey();
                Multiscreen.getInstance().handleEnd(key);
                break;
            case STATE_PLAY:
                Multiscreen.getInstance().startPing();
                break;
            case STATE_STOP:
                Multiscreen.getInstance().endWatching();
                break;
        }
    }
    public void setJWTToken(String jwt){
        Multiscreen.getInstance().setJwtToken(jwt);
    }
    public void setMultiScreenListener(MultiscreenListener listener){
        Multiscreen.getInstance().setListener(listener);
    }
    public void setClientId(String clientId){
        Multiscreen.getInstance().setClientId(clientId);
    }
    public void setPingUrl(String url){
        Multiscreen.getInstance().setBaseUrl(url);
    }
    public void setUsePing(boolean isReady){
        Multiscreen.getInstance().setReady(isReady);
    }



}
