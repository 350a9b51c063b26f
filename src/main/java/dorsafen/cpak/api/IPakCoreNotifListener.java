package dorsafen.cpak.api;

/**
 * Notified by the PAK agent and its sessions on each change of the state it was registered for.
 */
public interface IPakCoreNotifListener {
	public void onNotification();
}
