/*
 * Callbacks through which a DRM operation reports completion, an error, licenses added or removed,
 * and private data.
 */
package dorsafen.android.sdk.refapp.pak;

public interface DRMHandlerResponse 
{
	public void finished();
	public void finishedWithError(DRMHandlerError error);
	public void licenseAdded(DRMLicense license);
	public void licenseRemoved(DRMLicense license);
	
	public void setPrivateData(String data);
}
