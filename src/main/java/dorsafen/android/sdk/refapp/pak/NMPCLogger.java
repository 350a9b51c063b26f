/*
 * One shared instance, from instance(), serves as PakCore's log provider. ERROR, WARNING and INFO
 * go to NMPLog.e, w and i under the tag "PakCore", and any other level goes to NMPLog.d.
 */
package dorsafen.android.sdk.refapp.pak;

import dorsafen.cpak.api.PakCoreDebugSettings;
import dorsafen.nmp.sdk.NMPLog;

/**
 * Forwards the PakCore log to NMPLog, one level to one log call.
 */
public class NMPCLogger implements PakCoreDebugSettings.ILogProvider
{
	private static final String TAG = "PakCore";
	private static final NMPCLogger logger = new NMPCLogger();

	public static NMPCLogger instance()
	{
		return logger;
	}

	@Override
	public void log(PakCoreDebugSettings.EPakCoreDebugLevel xLevel, String xMessage)
	{
		switch (xLevel)
		{
		case ERROR:
			NMPLog.e(TAG, xMessage);
			break;
		case WARNING:
			NMPLog.w(TAG, xMessage);
			break;
		case INFO:
			NMPLog.i(TAG, xMessage);
			break;
		default:
			NMPLog.d(TAG, xMessage);
			break;
		}
	}
}
