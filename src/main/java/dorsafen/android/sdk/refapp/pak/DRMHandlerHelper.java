package dorsafen.android.sdk.refapp.pak;

import java.util.List;

import dorsafen.cpak.api.PakCore;
import dorsafen.cpak.api.PakCoreDrmAgent;
import dorsafen.cpak.api.PakCoreDrmEntitlement;
import dorsafen.cpak.api.PakCoreDrmSession;

public class DRMHandlerHelper 
{
	/**
	 * The agent of the current PakCore instance, or null before PakCore.createInstance().
	 */
	public static PakCoreDrmAgent getDrmAgent()
	{
		PakCore pakCore = PakCore.getInstance();
		return pakCore == null ? null : pakCore.getDrmAgent();
	}

	/**
	 * The first session whose entitlement is for xContentId, or null.
	 */
	public static PakCoreDrmSession getRelatedDrmSession(String xContentId)
	{
		PakCoreDrmAgent drmAgent = getDrmAgent();
		if (drmAgent == null || xContentId == null)
		{
			return null;
		}
		List<PakCoreDrmSession> sessions = drmAgent.getDrmSessions();
		for (PakCoreDrmSession session : sessions)
		{
			PakCoreDrmEntitlement entitlement = session.getRelatedDrmEntitlement();
			if (entitlement != null && xContentId.equals(entitlement.getContentId()))
			{
				return session;
			}
		}
		return null;
	}
}
