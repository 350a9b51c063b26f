/*
 * Routes DRM agent event messages to their handlers. When Android delivers a message, its what
 * code picks a new handler object, which receives the request, response and listener stored here
 * and is then run. One shared instance is created when the class loads and is returned by
 * getInstance, so any caller's setters affect every later message. Unknown codes are logged as
 * errors and dropped.
 */
package dorsafen.android.sdk.refapp.pak;

import android.os.Handler;
import android.os.Message;

import dorsafen.nmp.sdk.NMPLog;

/**
 * DRM Agent Event Handler.
 */
public class DAHandler extends Handler {

    private static final String TAG = "DAHandler";
    /**
     * Built with the no-argument Handler constructor during class initialization, so it binds to
     * the looper of the thread that first loads DAHandler.
     */
    private static final DAHandler handler = new DAHandler();
    
    // The latest request
    private DRMHandlerRequest mRequest = null;

    // The latest response
    private DRMHandlerResponse mResponse = null; 
    private DRMHandlerListener mDRMHandlerListener = null;
    
    public static DAHandler getInstance() {
        return handler;
    }
    
    public void setDRMHandlerRequest(DRMHandlerRequest xRequest) {
        mRequest = xRequest;
    }

    public DRMHandlerRequest getDRMHandlerRequest() {
        return mRequest;
    }
    
    public void setDRMHandlerResponse(DRMHandlerResponse xResponse) {
        mResponse = xResponse;
    }
    
    public void setDRMHandlerListener(DRMHandlerListener xDRMHandlerListener) {
        mDRMHandlerListener = xDRMHandlerListener;
    }
    
    @Override
    public void handleMessage(Message xMsg) {
        int message = xMsg.what;
        NMPLog.d(TAG, "message id: " + message);
        IMessageHandler messageHandler = null;
        
        // Each case creates a fresh handler, so no handler state carries over from one message to
        // the next.
        switch (message) {
            case MessageState.MESSAGE_SESSIONS_CHANGED:
                messageHandler = new MessageSessionChangedHandler();
                break;

            case MessageState.MESSAGE_STATE_CHANGED:
                messageHandler = new MessageStateChangedHandler();
                break;

            case MessageState.MESSAGE_ACCESS_CHANGED:
                messageHandler = new MessageAccessChangedHandler();
                break;

            case MessageState.MESSAGE_PREFETCHLICENSE_STATE_CHANGED:
                messageHandler = new MessagePrefetchLicensesStateChangedHandler();
                break;

            case MessageState.MESSAGE_IMPORTATION_STATE_CHANGED:
                messageHandler = new MessageImportationStateChangedHandler();
                break;
                
            case MessageState.MESSAGE_STORAGE_ERROR:
                messageHandler = new MessageStorageErrorHandler();
                break;
                
            // The handler stays null here, so the block below is skipped and nothing else happens.
            default:
                NMPLog.e(TAG, "unhandled message happens... ");
                break;
        } 
        
        // The three values are read when the message is delivered, not when it is sent, so a
        // setter called in between still applies. handle runs only after all three have been
        // passed on.
        if (messageHandler != null) {
            messageHandler.setDRMHandlerRequest(mRequest);
            messageHandler.setDRMHandlerResponse(mResponse);
            messageHandler.setDRMHandlerListener(mDRMHandlerListener);
            messageHandler.handle();
        }
        
    }
}
