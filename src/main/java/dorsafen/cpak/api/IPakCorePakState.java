package dorsafen.cpak.api;

/**
 * Type of PakCoreDrmAgent.getState(); the values are PakCoreDrmAgent.EPakState.
 */
public interface IPakCorePakState {
}
