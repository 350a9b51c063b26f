/*
 * Handles a sessions-changed notification for the current delegate's content by looking up the
 * matching DRM session, attaching an access-changed listener the first time that session is seen,
 * and logging its entitlement. When the session still waits for an entitlement, a missing one
 * triggers a license request through the inherited listener, marked as post-delivery, while a
 * usable one has its details logged. All instances share one static set of sessions that already
 * have a listener.
 */
package dorsafen.android.sdk.refapp.pak;

import dorsafen.cpak.api.PakCoreDrmEntitlement;
import dorsafen.cpak.api.PakCoreDrmSession;
import dorsafen.nmp.sdk.NMPLog;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class MessageSessionChangedHandler extends BaseMessageHandler implements IMessageHandler
{
	private static final String TAG = "MessageSessionChangedHandler";

	/**
	 * Weak keys let a session leave the set once nothing else references it, and the synchronized
	 * wrapper guards concurrent adds from several handler instances.
	 */
	private static final Set<PakCoreDrmSession> sListenedSessions =
			Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<PakCoreDrmSession, Boolean>()));

	public MessageSessionChangedHandler()
	{
		super();
	}

	@Override
	public void handle() 
	{
		NMPLog.v(TAG, "Enter");

		NMPLog.v(TAG, "stream content id:" + DRMHandler.getInstance().getDelegate().getContentId());
		PakCoreDrmSession session = DRMHandlerHelper.getRelatedDrmSession(DRMHandler.getInstance().getDelegate().getContentId());
		if (session == null)
		{
			NMPLog.w(TAG, "No PakCore DRM session for contentId " + DRMHandler.getInstance().getDelegate().getContentId());
			return;
		}
		PakCoreDrmEntitlement xEntitlement = session.getRelatedDrmEntitlement();
		// An access-changed listener is added once for each session that has an entitlement.
		if (xEntitlement == null)
		{
			NMPLog.e(TAG, "Leave with entitlement is invalid");
			return;			
		}  
		else
		{
			// add access changed handler
			if (sListenedSessions.add(session))
			{
				session.addAccessChangedListener(PakListenerFactory.getListener(MessageState.MESSAGE_ACCESS_CHANGED)); 
			}

			NMPLog.d(TAG, "entitlement - contentName: " + xEntitlement.getContentName());
			NMPLog.d(TAG, "entitlement - contentID: " + xEntitlement.getContentId());
		}

		PakCoreDrmSession.EDRMSessionStatus sessionStatus = session.getStatus();
		PakCoreDrmEntitlement.EEntitlementState entitlementState = (PakCoreDrmEntitlement.EEntitlementState) xEntitlement.getState();

		NMPLog.d(TAG, "EDRMSessionStatus :" + sessionStatus);
		NMPLog.d(TAG, "entitlementState :" + entitlementState);
		NMPLog.d(TAG, "access :" + session.getAccess());

		switch (sessionStatus)
		{
		case WAITING_FOR_ENTITLEMENT:
			switch (entitlementState)
			{
			case MISSING:
				// The shared request is flagged before it is handed to the listener, so a license
				// is requested only for a missing entitlement while the session waits for one.
				mRequest.setIsPostDelivery(true);
				mDRMHandlerListener.licenseAcquisitionNeeded(mRequest);
				break;	
			case USABLE:
				logEntitlementDetail(xEntitlement);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		NMPLog.v(TAG, "Leave");

	}

	/**
	 * Null dates are skipped, and the viewing-window flag is shown as counting from the first view
	 * or from the entitlement's creation.
	 */
	protected void logEntitlementDetail(PakCoreDrmEntitlement xEntitlement)
	{
		if(xEntitlement.getCreationDate() != null)
			NMPLog.d(TAG, "creation date" + xEntitlement.getCreationDate().toString());
		NMPLog.d(TAG, "viewing duration" + xEntitlement.getViewingWindowDuration());
		if(xEntitlement.getExpirationDate() != null)
			NMPLog.d(TAG, "expiration date" + xEntitlement.getExpirationDate().toString());
		if (xEntitlement.getFirstVisualizationDate() != null)
			NMPLog.d(TAG, "first visualization" + xEntitlement.getFirstVisualizationDate().toString());
		NMPLog.d(TAG, "viewing window relative" + (xEntitlement.isViewingWindowRelative() ? "first view" : "entitlement creation")); 
	}
}
