/*
 * Turns a completed license import into licenseAdded callbacks on the response. It needs the DRM
 * agent, the session for the delegate's content id, and that session's entitlement, and it returns
 * early if any of these is missing. Once the agent reports the import as DONE, it scans the stored
 * entitlements. For each entry whose content id matches, and only if the request asks to persist
 * licenses, it builds a DRMLicense and passes it to the response.
 */
package dorsafen.android.sdk.refapp.pak;

import java.util.List;

import dorsafen.cpak.api.PakCoreDrmAgent;
import dorsafen.cpak.api.PakCoreDrmEntitlement;
import dorsafen.cpak.api.PakCoreDrmSession;
import dorsafen.nmp.sdk.NMPLog;

public class MessageImportationStateChangedHandler extends BaseMessageHandler implements IMessageHandler
{
	private static final String TAG = "MessageImportationStateChangedHandler";

	public void handle() 
	{
		NMPLog.v(TAG, "Enter.");
		
		PakCoreDrmAgent drmAgent = DRMHandlerHelper.getDrmAgent();
		if (drmAgent == null)
		{
			NMPLog.e(TAG, "Leave with Instance of drmAgent is null!");
			return;
		}
		
		PakCoreDrmSession session = DRMHandlerHelper.getRelatedDrmSession(DRMHandler.getInstance().getDelegate().getContentId());
		// A missing session is logged only as a warning, unlike the other early returns, which log
		// errors.
		if (session == null)
		{
			NMPLog.w(TAG, "No PakCore DRM session for contentId " + DRMHandler.getInstance().getDelegate().getContentId());
			return;
		}
		
		PakCoreDrmEntitlement entitlement = session.getRelatedDrmEntitlement();
		if (entitlement == null)
		{
			NMPLog.e(TAG, "Leave with entitlement is invalid");
			return;
		}

		NMPLog.d(TAG, "ELicenseImportationState: " + drmAgent.getLicenseImportationState());
		if (drmAgent.getLicenseImportationState() == PakCoreDrmAgent.ELicenseImportationState.DONE)
		{
			// Stored entries that share the content id each produce a separate callback. Each
			// callback carries the same data, taken from the session's entitlement rather than
			// from the stored entry.
			List<PakCoreDrmEntitlement> list = drmAgent.generateListOfStoredDrmEntitlements(true);
			for (int i = 0; i < list.size(); i++)
			{
				PakCoreDrmEntitlement e = list.get(i);
				// The persist flag does not change inside the loop, so when it is false no license
				// is reported at all.
				if (e.getContentId().equals(entitlement.getContentId()) && mRequest.getPersistLicense())
				{
					DRMLicense drmLicense = new DRMLicense();
					drmLicense.setContentId(entitlement.getContentId());
					drmLicense.setContentName(entitlement.getContentName());
					// Each date getter's result is dereferenced, so the creation, expiration and
					// first-visualization dates must all be non-null.
					drmLicense.setCreationDate(entitlement.getCreationDate().getTime());
					drmLicense.setExpirationDate(entitlement.getExpirationDate().getTime());
					drmLicense.setFirstVisualizationDate(entitlement.getFirstVisualizationDate().getTime());
					drmLicense.setKeyId(entitlement.getKeyId());
					{
						drmLicense.setMetaData(entitlement.getSpecificMetadata());
					}
					// The PRM syntax comes from the request, not from the entitlement.
					drmLicense.setprmSyntax(mRequest.getPrmSyntax());
					drmLicense.setRelativeViewingWindow(entitlement.isViewingWindowRelative());
					drmLicense.setViewingWindowDuration(entitlement.getViewingWindowDuration());
					mResponse.licenseAdded(drmLicense);
				}
			}
		}
		
		NMPLog.v(TAG, "Leave.");
	}
}
