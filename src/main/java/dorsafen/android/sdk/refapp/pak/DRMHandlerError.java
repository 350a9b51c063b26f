package dorsafen.android.sdk.refapp.pak;

/**
 * Reasons handed to DRMHandlerResponse.finishedWithError.
 */
public enum DRMHandlerError 
{
	/** The PAK needs a (new) device initialization with the server. */
	INITIALIZATION_REQUIRED,
	/** No session for the content, or the licence server did not accept the request. */
	LICENSE_ACQUISITION_FAILED
}
