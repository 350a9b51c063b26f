// Stand-in for the player SDK's network statistics (closed vendor library). The stand-in player
// makes no HTTP requests, so no error is ever recorded: 0 and empty texts.
package dorsafen.nmp.sdk.statistics;

public class NetworkStatistics {

    private static int sHttpError = 0;
    private static String sHttpMessage = "";
    private static String sError = "";

    public static int getHttpError() {
        return sHttpError;
    }

    public static String getHttpMessage() {
        return sHttpMessage;
    }

    public static String getError() {
        return sError;
    }
}
