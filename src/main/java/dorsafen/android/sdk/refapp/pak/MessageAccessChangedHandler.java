/*
 * Reacts to a change in DRM session access for the delegate's current content id. It looks up the
 * session and its entitlement and returns early if either is missing. When access is denied, or
 * denied because the entitlement is invalid, it asks the listener to acquire a license; it ignores
 * all other access values.
 */
package dorsafen.android.sdk.refapp.pak;

import dorsafen.cpak.api.PakCoreDrmEntitlement;
import dorsafen.cpak.api.PakCoreDrmSession;
import dorsafen.nmp.sdk.NMPLog;

public class MessageAccessChangedHandler extends BaseMessageHandler implements IMessageHandler
{
	private static final String TAG = "MessageAccessChangedHandler";

	public void handle() 
	{
		NMPLog.v(TAG, "Enter.");
		
		PakCoreDrmSession session = DRMHandlerHelper.getRelatedDrmSession(DRMHandler.getInstance().getDelegate().getContentId());
		if (session == null)
		{
			NMPLog.e(TAG, "Leave with session is invalid");
			return;
		}
		
		PakCoreDrmEntitlement entitlement = session.getRelatedDrmEntitlement();
		if (entitlement == null)
		{
			NMPLog.e(TAG, "Leave with entitlement is invalid");
			return;
		}

		PakCoreDrmSession.EDRMAccess access = session.getAccess();
		NMPLog.d(TAG, "session access Changed:" + access);
		// The listener and request are inherited fields. The listener must be non-null whenever
		// access is denied, because it is then called directly.
		switch (access)
		{
		case DENIED:
			mDRMHandlerListener.licenseAcquisitionNeeded(mRequest);
			break;
		case DENIED_INVALID_ENTITLEMENT:
			mDRMHandlerListener.licenseAcquisitionNeeded(mRequest);
			break;
		default:
			break;
		}
		
		NMPLog.v(TAG, "Leave.");
	}
}
