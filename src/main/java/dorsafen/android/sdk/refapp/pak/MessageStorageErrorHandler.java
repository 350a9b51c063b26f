/*
 * Handles a storage-error notification by fetching the agent and logging its last storage error,
 * changing no state; with no agent it logs an error and returns.
 */
package dorsafen.android.sdk.refapp.pak;

import dorsafen.cpak.api.PakCoreDrmAgent;
import dorsafen.nmp.sdk.NMPLog;

public class MessageStorageErrorHandler extends BaseMessageHandler  implements IMessageHandler
{
	private static final String TAG = "MessageStorageErrorHandler";

	public MessageStorageErrorHandler()
	{
		super();
	}

	@Override
	public void handle() 
	{
		NMPLog.v(TAG, "Enter.");

		PakCoreDrmAgent drmAgent = DRMHandlerHelper.getDrmAgent();
		if (drmAgent == null)
		{
			NMPLog.e(TAG, "Leave with Instance of drmAgent is null!");
			return;	
		}

		NMPLog.i(TAG, "EPakStorageError: " + drmAgent.getLastStorageError());

		NMPLog.v(TAG, "Leave.");

	}
}
