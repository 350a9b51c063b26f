/*
 * Handler for a DRM agent message. The listener, request and response are set first, and handle()
 * then acts on them.
 */
package dorsafen.android.sdk.refapp.pak;

public interface IMessageHandler {
  public void setDRMHandlerListener(DRMHandlerListener xDRMHandlerListener);
  public void setDRMHandlerRequest(DRMHandlerRequest xRequest);
  public void setDRMHandlerResponse(DRMHandlerResponse xResponse);
  public void handle();
}
