/*
 * Builds notification listeners that turn DRM core callbacks into messages on a shared DAHandler.
 * Each listener captures a MessageState code, and when notified it logs which callback fired and
 * posts a message whose what is that code. setDAHandler must be called before notifications
 * arrive, since any notification that comes while the handler is null is dropped after a log line.
 */
package dorsafen.android.sdk.refapp.pak;

import android.os.Message;

import dorsafen.cpak.api.IPakCoreNotifListener;
import dorsafen.nmp.sdk.NMPLog;

public class PakListenerFactory {

	private static final String TAG = "PakListenerFactory";
	/**
	 * Static and read at send time, so replacing it redirects messages from listeners created
	 * earlier as well.
	 */
	private static DAHandler mDAHandler = null;
	
	public static void setDAHandler(DAHandler daHandler)
	{
		mDAHandler = daHandler;
	}
	
	public static IPakCoreNotifListener getListener(final int type){

		IPakCoreNotifListener listener = new IPakCoreNotifListener() {
			
			@Override
			public void onNotification() 
			{
				log(type);
				sendChanged(type);
			}
		};
		
		return listener;
	}
	
	private static void  log(int type){
		if (type == MessageState.MESSAGE_SESSIONS_CHANGED) 
		{
			NMPLog.d(TAG, "SessionsChanged callback Enter and Leave.");
		} 
		else if (type == MessageState.MESSAGE_STATE_CHANGED) 
		{
			NMPLog.d(TAG, "PakStateChanged onNotification callback.");
		} 
		else if (type == MessageState.MESSAGE_ACCESS_CHANGED) 
		{
			NMPLog.d(TAG, "AccessChanged onNotification callback.");
		} 
		else if (type == MessageState.MESSAGE_PREFETCHLICENSE_STATE_CHANGED) 
		{
			NMPLog.d(TAG, "mPrefetchLicensesStateChangedListener onNotification callback.");
		} 
		else if (type == MessageState.MESSAGE_IMPORTATION_STATE_CHANGED) 
		{
			NMPLog.d(TAG, "mLicenseImportationStateChangedListener callback");
		} 
		else if (type == MessageState.MESSAGE_STORAGE_ERROR) {
			NMPLog.d(TAG, "mStorageErrorListener callback");
		} 
	}
	
	private static void sendChanged(int xMessageID)
	{
		if (mDAHandler != null)
		{
			// Message.obtain reuses a pooled Message where possible and sets its target to the
			// handler.
			Message msg = Message.obtain(mDAHandler, xMessageID);
			mDAHandler.sendMessage(msg);
		}
		else
		{
			NMPLog.d(TAG, "mDAHandler is null");
		}
	}
}
