/*
 * Holds the latest request, response and listener for one message handler; these are set through
 * the setters before the handler runs, and subclasses read them directly from the protected
 * fields.
 */
package dorsafen.android.sdk.refapp.pak;

public abstract class BaseMessageHandler implements IMessageHandler {
    
    // The latest request
    protected DRMHandlerRequest mRequest = null;

    // The latest response
    protected DRMHandlerResponse mResponse = null; 
    /**
     * Stays null until a listener is set, so subclasses must not assume it is present.
     */
    protected DRMHandlerListener mDRMHandlerListener = null;
    
    
    public void setDRMHandlerRequest(DRMHandlerRequest xRequest) {
        mRequest = xRequest;
    }
    
    public void setDRMHandlerResponse(DRMHandlerResponse xResponse) {
        mResponse = xResponse;
    }

    public void setDRMHandlerListener(DRMHandlerListener xDRMHandlerListener) {
        mDRMHandlerListener = xDRMHandlerListener;
    }
}
