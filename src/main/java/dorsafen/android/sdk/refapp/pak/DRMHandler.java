package dorsafen.android.sdk.refapp.pak;

import android.content.Context;

import dorsafen.cpak.api.PakCoreDrmAgent;
import dorsafen.nmp.sdk.NMPLog;

/**
 * Entry point of the DRM glue: holds the operation delegate, routes the PakCore agent's
 * notifications through PakListenerFactory to DAHandler, and starts the delegate's initialize.
 * initialize must first run on a Looper thread, because DAHandler binds to it.
 */
public class DRMHandler 
{
	private static final String TAG = "DRMHandler";
	private static final DRMHandler handler = new DRMHandler();

	private DRMHandlerOperationDelegate mDelegate = null;
	// The agent the listeners were registered on; a new PakCore instance needs them again.
	private PakCoreDrmAgent mListenedAgent = null;

	public static DRMHandler getInstance()
	{
		return handler;
	}

	public void setDelegate(DRMHandlerOperationDelegate xDelegate)
	{
		mDelegate = xDelegate;
	}

	public DRMHandlerOperationDelegate getDelegate()
	{
		return mDelegate;
	}

	public boolean initialize(Context xContext, DRMHandlerRequest xRequest, DRMHandlerResponse xResponse)
	{
		NMPLog.v(TAG, "Enter");
		PakListenerFactory.setDAHandler(DAHandler.getInstance());

		PakCoreDrmAgent drmAgent = DRMHandlerHelper.getDrmAgent();
		if (drmAgent != null && drmAgent != mListenedAgent)
		{
			drmAgent.addSessionsChangedListener(PakListenerFactory.getListener(MessageState.MESSAGE_SESSIONS_CHANGED));
			drmAgent.addPakStateChangedListener(PakListenerFactory.getListener(MessageState.MESSAGE_STATE_CHANGED));
			drmAgent.addPrefetchLicensesStateChangedListener(PakListenerFactory.getListener(MessageState.MESSAGE_PREFETCHLICENSE_STATE_CHANGED));
			drmAgent.addLicenseImportationStateChangedListener(PakListenerFactory.getListener(MessageState.MESSAGE_IMPORTATION_STATE_CHANGED));
			drmAgent.addStorageErrorListener(PakListenerFactory.getListener(MessageState.MESSAGE_STORAGE_ERROR));
			mListenedAgent = drmAgent;
		}

		if (mDelegate == null)
		{
			NMPLog.e(TAG, "Leave with no delegate");
			return false;
		}
		return mDelegate.initialize(xContext, xRequest, xResponse);
	}
}
