package dorsafen.cpak.api;

/**
 * One licence as handed to PakCoreDrmAgent.importLicenses().
 */
public interface IPakCoreLicense {
}
