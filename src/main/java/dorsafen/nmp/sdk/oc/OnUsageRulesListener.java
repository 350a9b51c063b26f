package dorsafen.nmp.sdk.oc;

/**
 * The player's usage-rule events: the rules' metadata and the limits it applies.
 */
public interface OnUsageRulesListener {
	public void onSpecificMetadataReceived(String metadata);

	public void onBitrateLimit(int bitrate);

	public void onResolutionLimit(int width, int height);

	public void onCalculatedBitrate(int bitrate);
}
