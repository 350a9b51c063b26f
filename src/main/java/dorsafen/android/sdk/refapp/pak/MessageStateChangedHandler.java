/*
 * Handles an agent state change by reading the state and completing the pending response. A ready
 * agent finishes it successfully after its server private data is logged, while a
 * connection-required error finishes it with an initialization-required error. Other states, or a
 * missing agent, leave the response untouched.
 */
package dorsafen.android.sdk.refapp.pak;

import dorsafen.cpak.api.PakCoreDrmAgent;
import dorsafen.nmp.sdk.NMPLog;

public class MessageStateChangedHandler extends BaseMessageHandler  implements IMessageHandler
{
	private static final String TAG = "MessageStateChangedHandler";

	public MessageStateChangedHandler()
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

		PakCoreDrmAgent.EPakState xState = (PakCoreDrmAgent.EPakState) drmAgent.getState();
		NMPLog.i(TAG, "state: " + xState);

		switch (xState)
		{

			case READY:
				NMPLog.i(TAG, "Server return private data: " + drmAgent.getServerPrivateData());
				// Completion depends on mDRMHandlerListener being set; with no listener, the state
				// is only logged.
				if (mDRMHandlerListener != null)
				{
					mResponse.finished();
				}
				break;
			case ERROR_CONNECTION_REQUIRED:
				NMPLog.w(TAG, "Last communication status: " + drmAgent.getLastCommunicationStatus());
				if (mDRMHandlerListener != null)
				{
					mResponse.finishedWithError(DRMHandlerError.INITIALIZATION_REQUIRED);
				}
				break;
			default:
				break;
		}
	}
	
}
