package dorsafen.nmp.sdk.caption;

import dorsafen.nmp.sdk.NMPTimedText;

/**
 * A caption view driven by CaptionRenderer. Implementations are Views.
 */
public interface ICaptionRenderer
{
    public void pause();

    public void start();

    public void clean();

    public void setData(NMPTimedText timedText);

    public void setVideoDisplayArea(int x, int y, int width, int height);
}
