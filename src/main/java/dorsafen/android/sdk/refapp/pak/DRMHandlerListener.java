/*
 * Callback through which message handlers report that the current request needs a license to be
 * acquired.
 */
package dorsafen.android.sdk.refapp.pak;

public interface DRMHandlerListener 
{
	public void licenseAcquisitionNeeded(DRMHandlerRequest request);
}
