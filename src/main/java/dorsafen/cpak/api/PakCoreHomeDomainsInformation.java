package dorsafen.cpak.api;

/**
 * Information about the user of this PAK, from PakCoreDrmAgent.getHomeDomainsInformation().
 */
public class PakCoreHomeDomainsInformation {
}
