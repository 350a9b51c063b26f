/*
 * Reacts to a license-prefetching state change by reading the state from the agent that
 * DRMHandlerHelper returns and logging it. Only a communication failure or an unrecognized state
 * leads to an error or warning; the other states are logged without further action, and nothing is
 * read when no agent is available.
 */
package dorsafen.android.sdk.refapp.pak;

import dorsafen.cpak.api.PakCoreDrmAgent;
import dorsafen.nmp.sdk.NMPLog;

public class MessagePrefetchLicensesStateChangedHandler extends BaseMessageHandler implements IMessageHandler
{
	
	private static final String TAG = "MessagePrefetchLicensesStateChangedHandler";

	public MessagePrefetchLicensesStateChangedHandler()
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

		PakCoreDrmAgent.ELicensePrefetchingState xState = drmAgent.getLicensePrefetchingState();
		NMPLog.d(TAG, "ELicensePrefetchingState: " + xState);

		switch (xState)
		{
		case UNSTARTED:
			break;
		case IN_PROGRESS:
			break;
		case DONE:
			break;
		case ERROR_COMMUNICATION_FAILED:
			NMPLog.e(TAG, "Communication failed");
			break;
		// Reached for any enum constant not listed above, so a new state shows up as a warning
		// instead of passing silently.
		default:
			NMPLog.w(TAG, "Unknown state");
			break;
		}
		NMPLog.v(TAG, "Leave.");
	}
}
