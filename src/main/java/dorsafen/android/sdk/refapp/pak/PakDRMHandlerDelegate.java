package dorsafen.android.sdk.refapp.pak;

import android.content.Context;

import dorsafen.cpak.api.PakCoreDrmEntitlement;
import dorsafen.cpak.api.PakCoreDrmSession;
import dorsafen.nmp.sdk.NMPLog;

/**
 * The operation delegate on the PakCore agent. Results come back through the message handlers,
 * which DAHandler gives the request, response and listener set here.
 */
public class PakDRMHandlerDelegate extends DRMHandlerDelegate 
{
	private static final String TAG = "PakDRMHandlerDelegate";

	/**
	 * Hands request, response and listener to DAHandler, then reads the agent's present state
	 * through the state-changed handler: READY finishes, ERROR_CONNECTION_REQUIRED finishes with
	 * INITIALIZATION_REQUIRED, any other state waits for the agent's next state change.
	 */
	@Override
	public boolean initialize(Context xContext, DRMHandlerRequest xRequest, DRMHandlerResponse xResponse) 
	{
		NMPLog.v(TAG, "Enter");
		DAHandler daHandler = DAHandler.getInstance();
		daHandler.setDRMHandlerRequest(xRequest);
		daHandler.setDRMHandlerResponse(xResponse);
		daHandler.setDRMHandlerListener(mDRMHandlerListener);

		if (DRMHandlerHelper.getDrmAgent() == null)
		{
			NMPLog.e(TAG, "Leave with Instance of drmAgent is null!");
			xResponse.finishedWithError(DRMHandlerError.INITIALIZATION_REQUIRED);
			return false;
		}
		PakListenerFactory.getListener(MessageState.MESSAGE_STATE_CHANGED).onNotification();
		NMPLog.v(TAG, "Leave");
		return true;
	}

	/**
	 * Asks the licence server, at the request's URL or else the delegate's, for the licence of the
	 * current content's session. An imported licence is reported by the importation handler.
	 */
	@Override
	public boolean acquireLicense(Context xContext, DRMHandlerRequest xRequest, DRMHandlerResponse xResponse) 
	{
		NMPLog.v(TAG, "Enter with contentId: " + mContentId);
		PakCoreDrmSession session = DRMHandlerHelper.getRelatedDrmSession(mContentId);
		PakCoreDrmEntitlement entitlement = session == null ? null : session.getRelatedDrmEntitlement();
		String serverUrl = xRequest.getUrl() != null ? xRequest.getUrl() : mServerUrl;
		if (entitlement == null || !entitlement.requestLicense(xRequest.getClientPrivateData(), mClearPrivateData, serverUrl))
		{
			NMPLog.e(TAG, "Leave with license request failed for " + mContentId);
			xResponse.finishedWithError(DRMHandlerError.LICENSE_ACQUISITION_FAILED);
			return false;
		}
		NMPLog.v(TAG, "Leave");
		return true;
	}
}
