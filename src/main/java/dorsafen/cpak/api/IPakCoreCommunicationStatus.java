package dorsafen.cpak.api;

public interface IPakCoreCommunicationStatus {

	/** Outcome of the last exchange with a server, from PakCoreDrmAgent.getLastCommunicationStatus(). */
	public static enum EPakCommunicationStatus {
		/** No exchange yet. */
		NONE,
		SUCCESS,
		FAILED
	}
}
