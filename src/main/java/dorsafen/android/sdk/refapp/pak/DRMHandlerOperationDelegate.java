/*
 * Operations that a DRM handler hands to a delegate. Initialization and license acquisition each
 * take a context, a request and a response callback, and return a boolean.
 */
package dorsafen.android.sdk.refapp.pak;

import android.content.Context;

public interface DRMHandlerOperationDelegate 
{
	public boolean initialize(Context context, DRMHandlerRequest request, DRMHandlerResponse response);

	public boolean acquireLicense(Context context, DRMHandlerRequest request, DRMHandlerResponse response);
	
	public void setDRMHandlerListener(DRMHandlerListener listener);
	
	public void setContentId(String contentID);
	public void setClearPrivateData(String data);
	public void setServerUrl(String url);
	
	/**
	 * Message handlers read this content id to find the matching DRM session, so it must be set
	 * before any message is handled.
	 */
	public String getContentId();
	public String getClearPrivateData();
	public String getServerUrl();
}
