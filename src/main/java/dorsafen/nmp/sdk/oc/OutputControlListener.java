package dorsafen.nmp.sdk.oc;

/**
 * Told by OutputController of access state changes, caps and output devices.
 */
public interface OutputControlListener {
	public void onAccessStateChanged(int accessState);

	public void onBitrateLimitCapped(int bitrate);

	public void onResolutionLimitCapped(int width, int height);

	public void onDeviceConnected(int deviceType);

	public void onDeviceDisconnected(int deviceType);
}
