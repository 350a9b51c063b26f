/*
 * Turns each SMPTE image caption into one ImageView per cue, placed in its region of the video
 * area. setData drops the previous images, decodes every cue's base64 picture and hands the
 * caption's duration to the timer, whose runnable clears the images. pause and start only forward
 * to that timer. mCurDatas and mCurViews are parallel arrays, so index i of one matches index i of
 * the other.
 */
package dorsafen.nmp.sdk.caption;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPTimedText;

/**
 * Shows the image cues of an SMPTEParser (base64 "image" of each region) in their regions of the
 * video display area, until the cue's duration runs out.
 */
public class SMPTEImageRenderer extends RelativeLayout implements ICaptionRenderer
{
	private static final String TAG = "SMPTEImageRenderer";

	private SMPTECueData[] mCurDatas = null;
	private ImageView[] mCurViews = null;
	private int mDisplayX = 0, mDisplayY = 0, mDisplayWidth = 0, mDisplayHeight = 0;
	private final CaptionTimer mCaptionTimer = new CaptionTimer(new Runnable() {
		@Override
		public void run()
		{
			clearImages();
		}
	});

	public SMPTEImageRenderer(Context context)
	{
		super(context);
	}

	@Override
	public void pause()
	{
		mCaptionTimer.pause();
	}

	@Override
	public void start()
	{
		mCaptionTimer.start();
	}

	@Override
	public void clean()
	{
		clearImages();
		mCaptionTimer.cancel();
	}

	private void clearImages()
	{
		removeAllViews();
		mCurDatas = null;
		mCurViews = null;
	}

	@Override
	public void setData(NMPTimedText timedText)
	{
		// Removing the old views and cancelling the old timer first keeps a previous caption from
		// showing over the new one or clearing it.
		clean();
		// Any NMPTimedText other than SMPTEParser fails this cast; a null caption leaves the view
		// empty.
		SMPTEParser caption = (SMPTEParser) timedText;
		if (caption == null) return;
		mCurDatas = caption.getCueDataArray();
		mCurViews = new ImageView[mCurDatas.length];
		for (int i = 0; i < mCurDatas.length; i++) {
			mCurViews[i] = new ImageView(getContext());
			mCurViews[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
			try {
				byte[] png = Base64.decode(mCurDatas[i].getRegionAttribute("image").trim(), Base64.DEFAULT);
				Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
				mCurViews[i].setImageBitmap(bitmap);
			} catch (IllegalArgumentException e) {
				NMPLog.e(TAG, "Could not decode image of cue " + i + " error=" + e.toString());
			}
			addView(mCurViews[i]);
			updateRegion(mCurViews[i], mCurDatas[i]);
		}
		mCaptionTimer.setDuration(caption.getDuration(), true);
	}

	@Override
	public void setVideoDisplayArea(int x, int y, int width, int height)
	{
		mDisplayX = x;
		mDisplayY = y;
		mDisplayWidth = width;
		mDisplayHeight = height;
		if (mCurDatas != null) {
			for (int i = 0; i < mCurDatas.length; i++) {
				updateRegion(mCurViews[i], mCurDatas[i]);
			}
		}
	}

	/**
	 * origin and extent are "x% y%" of the display area; "auto" or an unreadable value takes the
	 * cue's defaults.
	 */
	private void updateRegion(ImageView view, SMPTECueData curData)
	{
		float[] origin = percentages(curData.getRegionAttribute("origin"),
				curData.getDefaultRegionAttribute("smpteCustOriginXDefault"), curData.getDefaultRegionAttribute("smpteCustOriginYDefault"));
		float[] extent = percentages(curData.getRegionAttribute("extent"),
				curData.getDefaultRegionAttribute("smpteCustExtentWidthDefault"), curData.getDefaultRegionAttribute("smpteCustExtentHeightDefault"));
		// For example, a 1920x1080 display at 0,0 with origin "10% 80%" and extent "80% 10%" gives
		// a 1536x108 view at left 192, top 864. An extent of 0 wraps the image instead.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				extent[0] > 0 ? (int) (mDisplayWidth * extent[0] / 100) : LayoutParams.WRAP_CONTENT,
				extent[1] > 0 ? (int) (mDisplayHeight * extent[1] / 100) : LayoutParams.WRAP_CONTENT);
		params.leftMargin = mDisplayX + (int) (mDisplayWidth * origin[0] / 100);
		params.topMargin = mDisplayY + (int) (mDisplayHeight * origin[1] / 100);
		view.setLayoutParams(params);
	}

	private float[] percentages(String value, String defaultX, String defaultY)
	{
		// Splitting "10% 80%" on % gives "10" and " 80". "auto", or a value without %, gives one
		// part and falls back to the defaults.
		String[] parts = value.split("[%]");
		try {
			if (parts.length == 2) {
				return new float[] { Float.parseFloat(parts[0].trim()), Float.parseFloat(parts[1].trim()) };
			}
		} catch (NumberFormatException e) {
			NMPLog.e(TAG, "Could not extract values " + value + " error=" + e.toString());
		}
		// The defaults are parsed without a catch, so they must be numbers.
		return new float[] { Float.parseFloat(defaultX), Float.parseFloat(defaultY) };
	}
}
