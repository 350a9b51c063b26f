/*
 * Renders parsed SMPTE timed-text captions as a RelativeLayout overlay on a video area. setData
 * casts the caption to SMPTEParser and creates one TextView per cue. For each view it styles the
 * text spans, derives a pixel text size and line spacing, then sizes and places the view from
 * percentage origin and extent within the area last given to setVideoDisplayArea, which reruns
 * sizing and placement on the existing views. start and pause go to a CaptionTimer that holds a
 * runnable clearing every view. Regions with flash attributes get a TimerTask on one shared
 * java.util.Timer, which rebuilds their spans on the UI thread with flash colours swapped in and
 * out.
 */
package dorsafen.nmp.sdk.caption;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPTimedText;

public class SMPTETextRenderer extends RelativeLayout implements ICaptionRenderer
{

	/**
	 * Named colours as ARGB ints, all with full alpha except TRANSPARENT.
	 */
	static final int TRANSPARENT = 0x00000000;
	static final int BLACK = 0xFF000000;
	static final int SILVER = 0xFFC0C0C0;
	static final int GRAY = 0xFF808080;
	static final int WHITE = 0xFFFFFFFF;
	static final int MAROON = 0xFF800000;
	static final int RED = 0xFFFF0000;
	static final int PURPLE = 0xFF800080;
	static final int FUCHSIA = 0xFFFF00FF;
	static final int MAGENTA = 0xFFFF00FF; // Treat as alias for fuchsia
	static final int GREEN = 0xFF008000;
	static final int LIME = 0xFF00FF00;
	static final int OLIVE = 0xFF808000;
	static final int YELLOW = 0xFFFFFF00;
	static final int NAVY = 0xFF000080;
	static final int BLUE = 0xFF0000FF;
	static final int TEAL = 0xFF008080;
	static final int AQUA = 0xFF00FFFF;
	static final int CYAN = 0xFF00FFFF; // Treat as alias for aqua

    /**
     * Black at alpha 178 of 255, about 70 percent opaque; its map key lets caption data ask for
     * this semi-transparent colour by name.
     */
    static final int DORSAFEN_DEFAULT = Color.argb(178, 0, 0, 0);

    private final static String TAG = "SMPTETextRenderer";
    
    /**
     * Lookups use the exact, case-sensitive name, and parseSMPTEColour checks this map before any
     * '#' form, so "Black" is not found and ends as an unknown colour.
     */
    private static final HashMap<String, Integer> sSMPTEColorMap = new HashMap<String, Integer>();
    static {
    	sSMPTEColorMap.put("dorsafenDefault", DORSAFEN_DEFAULT);
        sSMPTEColorMap.put("transparent", TRANSPARENT);
        sSMPTEColorMap.put("black", BLACK);
        sSMPTEColorMap.put("silver", SILVER);
        sSMPTEColorMap.put("gray", GRAY);
        sSMPTEColorMap.put("white", WHITE);
        sSMPTEColorMap.put("maroon", MAROON);
        sSMPTEColorMap.put("red", RED);
        sSMPTEColorMap.put("purple", PURPLE);
        sSMPTEColorMap.put("fuchsia", FUCHSIA);
        sSMPTEColorMap.put("magenta", MAGENTA);
        sSMPTEColorMap.put("green", GREEN);
        sSMPTEColorMap.put("lime", LIME);
        sSMPTEColorMap.put("olive", OLIVE);
        sSMPTEColorMap.put("yellow", YELLOW);
        sSMPTEColorMap.put("navy", NAVY);
        sSMPTEColorMap.put("blue", BLUE);
        sSMPTEColorMap.put("teal", TEAL);
        sSMPTEColorMap.put("aqua", AQUA);
        sSMPTEColorMap.put("cyan", CYAN);
    }
    
    /**
     * Maps caption font family names to Android family names passed to Typeface.create; "default"
     * is the fallback key used when a region names a family not listed here.
     */
    private final static HashMap<String, String> sSMPTEFontMap = new HashMap<String, String>();
    static {
        sSMPTEFontMap.put("monospace", "monospace");
        sSMPTEFontMap.put("monospaceSerif", "serif-monospace");
        sSMPTEFontMap.put("proportionalSerif", "serif");
       	sSMPTEFontMap.put("monospaceSansSerif", "monospace");
        sSMPTEFontMap.put("proportionalSansSerif", "sans-serif");
        sSMPTEFontMap.put("casual", "casual");
        sSMPTEFontMap.put("cursive", "cursive");
        sSMPTEFontMap.put("smallCaps", "sans-serif-smallcaps");
        
        sSMPTEFontMap.put("default", "monospace");
    }

	/**
	 * The caption last given to setData; null after setData(null).
	 */
	private SMPTEParser mCaption = null;
	/**
	 * A cue and the TextView built for it share an index in these two arrays; both are null when
	 * no text is shown, and clearText treats a non-null mCurDatas as the sign that views exist.
	 */
	private SMPTECueData[] mCurDatas = null;
	private TextView[] mCurViews = null;
	
	/**
	 * Video area in pixels from setVideoDisplayArea; while the height is zero, text sizes compute
	 * to zero and region positions stay at 0.
	 */
	private int mDisplayX = 0;
	private int mDisplayY = 0;
	private int mDisplayHeight = 0;
	private int mDisplayWidth = 0; 
	/**
	 * Percentage multiplier for the cell-based text size, kept within 50 to 200.
	 */
	private float mFontSizeRate = 100;
	/**
	 * True only while a flash task rebuilds its own view, so that updateTextAttributes reads the
	 * flash colour attributes instead of the normal ones.
	 */
	private boolean mFlashActive = false;
	/**
	 * One Timer shared by all flashing regions and created on first need; flashTimerTask holds the
	 * most recently scheduled task.
	 */
	FlashTextTimerTask flashTimerTask = null;
	Timer flashTimer = null;
	
	/**
	 * Created in init with mClearRunnable; setData sets its duration, and both clean and setData
	 * cancel it.
	 */
	protected CaptionTimer mCaptionTimer = null;

	public SMPTETextRenderer(Context context)
	{
		super(context);
		init();
	}
	
	public SMPTETextRenderer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public SMPTETextRenderer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}


	/**
	 * mClearRunnable is already set here, because field initializers run after super() and before
	 * the constructor body that calls init.
	 */
	private void init()
	{
		mCaptionTimer = new CaptionTimer(mClearRunnable);
	}

	
	/**
	 * Out-of-range values such as 30 or 250 reset the rate to 100 rather than clamping it; the new
	 * rate takes effect only when updateTextHeight next runs, from setData or setVideoDisplayArea.
	 */
	public void setTextSizeRate(int sizeRate)
	{
		if (sizeRate >= 50 && sizeRate <= 200) {
			mFontSizeRate = sizeRate;
		} else {
			mFontSizeRate = 100;
		}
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
		clearText();
		mCaptionTimer.cancel();
	}
	
	/**
	 * Stops flashing before removing the views so that no queued task keeps rebuilding them; with
	 * nothing shown, a second call does nothing.
	 */
	private void clearText()
	{
		if (flashTimer != null) {
			flashTimer.cancel();
			flashTimer.purge();
			// A cancelled Timer cannot schedule again, so it is dropped and updateRegionAttributes
			// creates a fresh one when a region next flashes.
			flashTimer = null;
			flashTimerTask = null;
		}
		if (mCurDatas != null) {
			this.removeAllViews();
			mCurDatas = null;
			mCurViews = null;
		}
	}

	/**
	 * Drops any shown cues and the pending clear before building new views; a null caption leaves
	 * the renderer empty, and a caption that is not an SMPTEParser fails the cast with
	 * ClassCastException.
	 */
	@Override
	public void setData(NMPTimedText timedText)
	{
		clearText();
		mCaptionTimer.cancel();
		
		mCaption = (SMPTEParser)timedText;
		if (timedText != null) {			
			mCurDatas = mCaption.getCueDataArray();
			if (mCurDatas != null && mCurDatas.length > 0) {
				mCurViews = new TextView[mCurDatas.length];
				
				int i = 0;
				for ( SMPTECueData curData : mCurDatas) {
					TextView curView = new TextView(getContext());
					mCurViews[i++] = curView;
					
					// Kept invisible while its spans, size and region are set, then shown once it
					// is added.
					curView.setVisibility(INVISIBLE);
					// Text and size must be set before updateRegionAttributes measures the view,
					// because the line count and line height decide how far the region grows.
					updateTextAttributes(curView, curData);
					updateTextHeight(curView, curData);
					updateRegionAttributes(curView, curData);
					
					addView ( curView);
					curView.setVisibility(VISIBLE);
				}
				
				// Armed only when at least one cue exists, using the caption's duration.
				mCaptionTimer.setDuration(mCaption.getDuration(), true);
			}
		} 
	}

	/**
	 * Reruns sizing and placement for the shown cues but not their spans, so colours and styles
	 * carry over; each rerun also reschedules that region's flash task.
	 */
	@Override
	public void setVideoDisplayArea(int x, int y, int width, int height)
	{
		mDisplayX = x;
		mDisplayY = y;
		mDisplayWidth = width;
		mDisplayHeight = height;
		
		if (mCurDatas != null && mCurDatas.length > 0) {
			for (int i=0; i < mCurDatas.length; i++) {
				mCurViews[i].setVisibility(INVISIBLE);
				updateTextHeight(mCurViews[i], mCurDatas[i]);
				updateRegionAttributes(mCurViews[i], mCurDatas[i]);
				mCurViews[i].setVisibility(VISIBLE);
			}
		}
	}
	
	/**
	 * Returns an ARGB int for a named colour, '#RRGGBB' or '#RRGGBBAA'; any other form, including
	 * rgb() and rgba(), throws IllegalArgumentException, which callers catch so they can use a
	 * default colour.
	 */
	private int parseSMPTEColour (String color) throws IllegalArgumentException
	{
		int col = 0;
		
		if (color == null)
		{
			throw new IllegalArgumentException ("Color is null");
		}
		
		if (color.length() == 0)
		{
			throw new IllegalArgumentException ("Color is empty");
		}
	
		if (sSMPTEColorMap.containsKey(color)) {
			col = sSMPTEColorMap.get(color);
		}
		else if (color.charAt(0) == '#')
		{	
			long colTemp;
			
			// Color starts with '#'
			try {
				// Parses the hex digits into a long so that eight digits with a high top byte do
				// not overflow; bad hex turns into IllegalArgumentException below.
				colTemp = Long.parseLong(color.substring(1), 16);
				
				// '#RRGGBB' gets full alpha, so '#FF8000' becomes 0xFFFF8000.
				if (color.length() == 7)
				{
					// Set the alpha value
			        colTemp |= 0xFF000000;
			        col = (int)(colTemp);
				}
				else if (color.length() == 9)
				{
					// #RRGGBBAA: move the alpha byte to the top
			        long alpha = colTemp & 0xFF;
			        // Example '#FF000080': alpha 0x80 moves up to 0x80000000, the rest shifts down
			        // to 0x00FF0000, and the result is 0x80FF0000, half-transparent red.
			        long twoFour = 0xFF000000 & (alpha << 24);
			        long rgb = (0xFFFFFF00 & colTemp) >> 8;
			        colTemp = twoFour | rgb;
			        col = (int)(colTemp);
			    }
				else
				{
					throw new IllegalArgumentException ("Unknown color");
				}				
				
			}
			catch (NumberFormatException e)
			{
				throw new IllegalArgumentException ("Unknown color");
			}	
		}
		else if (color.startsWith("rgba"))
		{
			// rgba is tested first because every rgba string also starts with rgb.
			throw new IllegalArgumentException ("Unsuported");
		}
		else if (color.startsWith("rgb"))
		{
			throw new IllegalArgumentException ("Unsupported");
		}
		else
		{
			throw new IllegalArgumentException ("Unknown color");
		}
		

		return col;
	}
	
	
	/**
	 * Rebuilds the view's text as one span run per text block, each with its own foreground and
	 * background colour and optional italic, bold and underline; a null view or null cue data does
	 * nothing.
	 */
	private void updateTextAttributes(TextView view, SMPTECueData curData)
	{
		if (view == null || curData == null) return;

		ArrayList<SMPTETextBlock> textBlocks = curData.getTextBlocks();
		SpannableStringBuilder spannableText = new SpannableStringBuilder();

		spannableText.append("");
		for (SMPTETextBlock cur : textBlocks) {
			int spanStart = spannableText.length();
			// The span length comes from the parsed HTML, not the raw string, so entities and tags
			// count as what is displayed. "a&amp;b" is 7 raw characters but 3 after parsing,
			// giving a span of 3.
			int spanEnd = spanStart + Html.fromHtml(cur.getText()).length();
			
			spannableText.append(Html.fromHtml(cur.getText()));
			
			String colorAttribute = "color";
			// Flash colours replace the normal ones only during a flash rebuild and only for
			// blocks that set them; other blocks keep their normal colour while flashing.
			if (mFlashActive && cur.getAttribute("smpteFlashTextColor").length() > 0) {
				colorAttribute = "smpteFlashTextColor";
			}
			int requestColor;
			try {
				requestColor = parseSMPTEColour(cur.getAttribute(colorAttribute));
			}
			catch (IllegalArgumentException e) {
				NMPLog.e(TAG, "UNABLE TO SET FONT COL " + cur.getAttribute("color") + " Using Default " + curData.getDefaultRegionAttribute("color"));
				// The region default is parsed without a guard, so an unusable default throws out
				// of this method.
				requestColor = parseSMPTEColour(curData.getDefaultRegionAttribute("color"));
			}
			spannableText.setSpan(new ForegroundColorSpan(requestColor), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			
			String backgroundColorAttribute = "backgroundColor";
			if (mFlashActive && cur.getAttribute("smpteFlashTextBackgroundColor").length() > 0) {
				backgroundColorAttribute = "smpteFlashTextBackgroundColor";
			}
			try {
				requestColor = parseSMPTEColour(cur.getAttribute(backgroundColorAttribute));
			}
			catch (IllegalArgumentException e) {
				NMPLog.e(TAG, "UNABLE TO SET BG COL " + cur.getAttribute(backgroundColorAttribute) + " Using Default " + curData.getDefaultRegionAttribute("backgroundColor"));
				requestColor = parseSMPTEColour(curData.getDefaultRegionAttribute("backgroundColor"));
			}
			spannableText.setSpan(new BackgroundColorSpan(requestColor), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			if (cur.getAttribute("fontStyle").equalsIgnoreCase("italic")) {
				spannableText.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			if (cur.getAttribute("fontWeight").equalsIgnoreCase("bold")) {
				spannableText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			if (cur.getAttribute("textDecoration").equalsIgnoreCase("underline")) {
				spannableText.setSpan(new UnderlineSpan(), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			
		}
		
		// An empty fontFamily leaves the view's current typeface; an unknown name falls back to
		// the "default" entry, which is monospace.
		if (curData.getRegionAttribute("fontFamily").length() > 0) {
			Typeface typeFace;
			if (sSMPTEFontMap.containsKey(curData.getRegionAttribute("fontFamily"))) {
				typeFace = Typeface.create(sSMPTEFontMap.get(curData.getRegionAttribute("fontFamily")), Typeface.NORMAL);
		}
			else {
				NMPLog.e(TAG, "UNABLE TO SET FONT FAMILY " + curData.getRegionAttribute("fontFamily") + " Using Default " + sSMPTEFontMap.get("default"));
				typeFace = Typeface.create(sSMPTEFontMap.get("default"), Typeface.NORMAL);
			}
			view.setTypeface(typeFace);
		}
		
		view.setText(spannableText, TextView.BufferType.SPANNABLE);
		
	}
	
	/**
	 * Sets the pixel text size and extra line spacing by one of two rules, chosen by
	 * smpteCustLineHeightCalc. Both scaling factors are parsed without a guard and must be present
	 * as numbers.
	 */
	private void updateTextHeight(TextView view, SMPTECueData curData)
	{
		float lineSpace = 0, textHeight = 0, lineHeight = 0;
		float textSizeScalingFactor = Float.parseFloat(curData.getDefaultRegionAttribute("smpteCustTextSizeScalingFactor"));
		float lineHeightScalingFactor = Float.parseFloat(curData.getDefaultRegionAttribute("smpteCustLineHeightScalingFactor"));

        view.setPadding(0, 0, 0, 0);
        view.setIncludeFontPadding(false); // Remove padding above text, below text and in between text.

		// Line-height rule. Example: display height 1080, lineHeight "5%" and line scale 1 give a
		// 54 px line; fontSize "0.8c" with text scale 1 then gives 43.2 px text and 10.8 px of
		// extra spacing.
		if (curData.getRegionAttribute("smpteCustLineHeightCalc").equals("lineHeight")) {
			float lineHeightPercentage = 0;
			try {
				// "5%" splits into one piece because trailing empty strings are dropped, and a
				// bare "5" also passes. A value outside 0 to 100 throws nothing and leaves the
				// percentage at 0.
				String[] tempArray = curData.getRegionAttribute("lineHeight").split("[%]");
				if (tempArray.length != 1)
					throw new IllegalArgumentException("Illegal Attribute " + curData.getRegionAttribute("lineHeight"));
				if (Float.parseFloat(tempArray[0]) <= 100 && Float.parseFloat(tempArray[0]) >= 0)
					lineHeightPercentage = Float.parseFloat(tempArray[0]);
			} catch (Exception e) {
				NMPLog.e(TAG, "Could not extract lineHeight value " + curData.getRegionAttribute("lineHeight") + " error=" + e.toString());
				lineHeightPercentage = Float.parseFloat(curData.getDefaultRegionAttribute("lineHeight").split("[%]")[0]);
			}
			lineHeight = mDisplayHeight * lineHeightPercentage / 100.0f;
			lineHeight = lineHeight * lineHeightScalingFactor;
			// A fontSize in cells is a fraction of the line height; text taller than the line
			// widens the line, so the spacing is never negative.
			if (curData.getRegionAttribute("fontSize").contains("c")) {
				try {
					String[] tempArray = curData.getRegionAttribute("fontSize").split("[c]");
					if (tempArray.length != 1)
						throw new IllegalArgumentException("Illegal Attribute " + curData.getRegionAttribute("fontSize"));
					if (Float.parseFloat(tempArray[0]) <= 100 && Float.parseFloat(tempArray[0]) >= 0) {
						textHeight = Float.parseFloat(tempArray[0]) * lineHeight * textSizeScalingFactor;
						if (lineHeight < textHeight)
							lineHeight = textHeight;
					}
				} catch (Exception e) {
					NMPLog.e(TAG, "Could not extract fontSize value " + curData.getRegionAttribute("fontSize") + " error=" + e.toString());
					textHeight = lineHeight * textSizeScalingFactor;
				}
			} else {
				textHeight = lineHeight * textSizeScalingFactor;
			}
			lineSpace = lineHeight - textHeight;
		}
		else
		{		    
			int verticalCellResolution = 0;
			try {
				// Cell rule. cellResolution "32 15" with display height 1080 and scale 1 gives 72
				// px, and a size rate of 150 makes it 108 px. Line spacing stays 0 here, and only
				// this rule applies mFontSizeRate.
				String[] tempArray = curData.getRegionAttribute("cellResolution").split("[ ]");
				if (tempArray.length != 2)
					throw new IllegalArgumentException("Illegal Attribute " + curData.getRegionAttribute("cellResolution"));
				verticalCellResolution = Integer.parseInt(tempArray[1]);
			} catch (Exception e) {
				NMPLog.e(TAG, "Could not extract cell resolution " + curData.getRegionAttribute("cellresolution")
						+ "using default resolution error=" + e.toString());
				verticalCellResolution = Integer.parseInt(curData.getDefaultRegionAttribute("cellResolution").split("[ ]")[1]);
			}
			textHeight = mDisplayHeight * textSizeScalingFactor / verticalCellResolution;
			textHeight = textHeight * mFontSizeRate / 100;
		}

		// Truncated to whole pixels, so 43.2 becomes 43.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)textHeight);
		// Adds lineSpace pixels between lines, with no multiplier.
		view.setLineSpacing(lineSpace, 1); 
	}
	
	
	/**
	 * Sizes and places the view as a region of the video area, grows it to fit the measured text,
	 * lifts it above the bottom safe area, then sets gravity, the optional region background and
	 * flash scheduling.
	 */
	private void updateRegionAttributes(TextView view, SMPTECueData curData)
	{
		if (view == null || curData == null) return;
	
		// Origins
		float x_pos_percentage, y_pos_percentage, width_percentage, height_percentage;
		int x_pos = 0, y_pos = 0, regionHeight = 0, regionWidth = 0;

		// TODO - Must handle other types of origins than just percentage
		if (curData.getRegionAttribute("origin").equalsIgnoreCase("auto")) {
			x_pos_percentage = Integer.parseInt(curData.getDefaultRegionAttribute("smpteCustOriginXDefault"));
			y_pos_percentage = Integer.parseInt(curData.getDefaultRegionAttribute("smpteCustOriginYDefault"));
		} else {
			try {
				// "10% 80%" splits into "10" and " 80", and Float.parseFloat ignores the leading
				// space. Each value must lie in 0 to 100, or the defaults are used.
				String[] orig = curData.getRegionAttribute("origin").split("[%]");
				if (orig.length != 2)
					throw new IllegalArgumentException("Illegal Attribute " + curData.getRegionAttribute("origin"));
				if (Float.parseFloat(orig[0]) > 100 || Float.parseFloat(orig[0]) < 0)
					throw new IllegalArgumentException("Illegal Attribute " + curData.getRegionAttribute("origin"));
				x_pos_percentage = Float.parseFloat(orig[0]);
				if (Float.parseFloat(orig[1]) > 100 || Float.parseFloat(orig[1]) < 0)
					throw new IllegalArgumentException("Illegal Attribute " + curData.getRegionAttribute("origin"));
				y_pos_percentage = Float.parseFloat(orig[1]);
			} catch (Exception e) {
				NMPLog.e(TAG, "Could not extract origin values " + curData.getRegionAttribute("origin") + " error=" + e.toString());
				x_pos_percentage = Integer.parseInt(curData.getDefaultRegionAttribute("smpteCustOriginXDefault"));
				y_pos_percentage = Integer.parseInt(curData.getDefaultRegionAttribute("smpteCustOriginYDefault"));				
			}
		}
		// With a 1920x1080 area at (0,0), origin 10% 80% gives x 192 and y 864. While the area
		// size is zero the position stays at 0 rather than at the area offset.
		if (mDisplayWidth > 0) x_pos = (int)((float)mDisplayWidth * x_pos_percentage / 100) + mDisplayX;
		if (mDisplayHeight > 0) y_pos = (int)((float)mDisplayHeight * y_pos_percentage / 100) + mDisplayY;	
	
		if (curData.getRegionAttribute("extent").equalsIgnoreCase("auto")) {
			width_percentage = Integer.parseInt(curData.getDefaultRegionAttribute("smpteCustExtentWidthDefault"));
			height_percentage = Integer.parseInt(curData.getDefaultRegionAttribute("smpteCustExtentHeightDefault"));
		} else {
			try {
				String[] extent = curData.getRegionAttribute("extent").split("[%]");
				if (extent.length != 2)
					throw new IllegalArgumentException("Illegal Attribute " + curData.getRegionAttribute("extent"));
				if (Float.parseFloat(extent[0]) > 100 || Float.parseFloat(extent[0]) < 0)
					throw new IllegalArgumentException("Illegal Attribute " + curData.getRegionAttribute("extent"));
				width_percentage = Float.parseFloat(extent[0]);
				if (Float.parseFloat(extent[1]) > 100 || Float.parseFloat(extent[1]) < 0)
					throw new IllegalArgumentException("Illegal Attribute " + curData.getRegionAttribute("extent"));
				height_percentage = Float.parseFloat(extent[1]);
			} catch (Exception e) {
				NMPLog.e(TAG, "Could not extract extent values " + curData.getRegionAttribute("extent") + " error=" + e.toString());
				width_percentage = Integer.parseInt(curData.getDefaultRegionAttribute("smpteCustExtentWidthDefault"));
				height_percentage = Integer.parseInt(curData.getDefaultRegionAttribute("smpteCustExtentHeightDefault"));				
			}
		}
		// Extent 80% 15% on that area gives a region 1536 by 162.
		if (mDisplayWidth > 0) regionWidth = (int)((float)mDisplayWidth * width_percentage / 100);
		if (mDisplayHeight > 0) regionHeight = (int)((float)mDisplayHeight * height_percentage / 100);
		
		// Height is unconstrained so that the text reports its full height.
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(regionHeight, MeasureSpec.UNSPECIFIED);
		int widthMeasureSpec;
		
		if (curData.getRegionAttribute("smpteCustAllowRegionWidthExpansion").equals("true")) {
			// With expansion the width is unconstrained too, so the text can report its unwrapped
			// width; otherwise it wraps within the region width.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(regionWidth, MeasureSpec.UNSPECIFIED);
		} else {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(regionWidth, MeasureSpec.AT_MOST);
		}
		view.measure(widthMeasureSpec, heightMeasureSpec);
		
		// Handle the case where text height does not fit in designated region height ...Maintain position unless it goes beyond safe area.
		int requiredTextHeight = view.getLineCount()*view.getLineHeight(); 
		// Region height grows to the line count times the line height; for example, 3 lines of 60
		// px raise a 162 px region to 180 px.
		if (requiredTextHeight > regionHeight) {
			NMPLog.d(TAG,"adjusting text height, old height=" + regionHeight);
			regionHeight = regionHeight + (requiredTextHeight - regionHeight);
			NMPLog.d(TAG,"adjusting text height, new height=" + regionHeight);
		}
		
		// Lowest y the region may reach; smpteCustBottomSafeArea must be an integer percent. A
		// value of 10 on a 1080 px area at y 0 gives 972.
		int mDisplayHeightBottomSafeArea = mDisplayY + (((100 - Integer.parseInt(curData.getRegionAttribute("smpteCustBottomSafeArea"))) * mDisplayHeight)/100);

		// A region that ends past the limit moves up by the overshoot but never above the area's
		// top: 864 plus 162 is 1026, which is 54 over 972, so y becomes 810.
		if ((y_pos + regionHeight) > mDisplayHeightBottomSafeArea) {
			y_pos = y_pos - ((y_pos + regionHeight) - mDisplayHeightBottomSafeArea);
			if (y_pos < mDisplayY) y_pos = mDisplayY;
			NMPLog.d(TAG,"adjusting vertical text position to be within video area y_pos=" + y_pos + " height=" + regionHeight);
		}
		
		// Width grows only when expansion was allowed, since only then was the measure
		// unconstrained.
		if (curData.getRegionAttribute("smpteCustAllowRegionWidthExpansion").equals("true")) {
			int requiredTextWidth = view.getMeasuredWidth();
			if (requiredTextWidth > regionWidth) {
				NMPLog.d(TAG,"adjusting text width, old width=" + regionWidth );
				regionWidth = requiredTextWidth;
				NMPLog.d(TAG,"adjusting text width, new width=" + regionWidth );
			}
		}
				
		// Setup the view LayoutParams and set position of region in video display
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The computed pixels override WRAP_CONTENT, and setX and setY place the view absolutely
		// within this layout.
		params.width = regionWidth;
		params.height = regionHeight;
		view.setLayoutParams(params);
		view.setX(x_pos);
		view.setY(y_pos);
		
		// Handle vertical and horizontal alignment
		int gravity = Gravity.BOTTOM;
		// Text sits at the bottom of the region unless the vertical align is "top".
		String requiredAlignVertical = curData.getRegionAttribute("smpteCustVerticalAlign");
		if (requiredAlignVertical != null && requiredAlignVertical.equalsIgnoreCase("top")) {
			gravity = Gravity.TOP ;	 
		}
		String requiredAlignHorizontal = curData.getRegionAttribute("textAlign");
		// An unrecognised textAlign adds no horizontal gravity and leaves only the vertical one.
		if (requiredAlignHorizontal == null) requiredAlignHorizontal = curData.getDefaultRegionAttribute("textAlign");
		if (requiredAlignHorizontal.equalsIgnoreCase("start")) {
			gravity = gravity | Gravity.START;
		} else if (requiredAlignHorizontal.equalsIgnoreCase("left")) {
			gravity = gravity | Gravity.LEFT;
		} else if (requiredAlignHorizontal.equalsIgnoreCase("center")) {
			gravity = gravity | Gravity.CENTER_HORIZONTAL;
		} else if (requiredAlignHorizontal.equalsIgnoreCase("end")) {
			gravity = gravity | Gravity.END;
		} else if (requiredAlignHorizontal.equalsIgnoreCase("right")) {
			gravity = gravity | Gravity.RIGHT;
		}
		view.setGravity(gravity);
	
		// Handle region background color
		if (curData.getRegionAttribute("smpteCustApplyRegionBgColor").equals("true")) {
			// The region background fills the whole view behind the per-block span backgrounds,
			// and is set only when smpteCustApplyRegionBgColor is exactly "true".
			int requestColor;
			try {
				requestColor = parseSMPTEColour(curData.getRegionAttribute("backgroundColor"));
			}
			catch (IllegalArgumentException e) {
				NMPLog.e(TAG, "UNABLE TO SET REGION BG COL " + curData.getRegionAttribute("backgroundColor") + " Using Default " + curData.getDefaultRegionAttribute("backgroundColor"));
				requestColor = parseSMPTEColour(curData.getDefaultRegionAttribute("backgroundColor"));
			}
			view.setBackgroundColor(requestColor);
		}	
		
		// TODO:  Clear the previous flash timers if command falls outside the selected range
		if ( curData.getRegionAttribute("smpteFlashRegionBegin").length() > 0 &&
			 curData.getRegionAttribute("smpteFlashRegionDuration").length() > 0) {
			try {
				// "2s" splits to "2" and becomes 2000 ms; a value with a fraction, such as "1.5s",
				// fails parseInt and is only logged.
				int begin = Integer.parseInt(curData.getRegionAttribute("smpteFlashRegionBegin").split("[s]")[0]) * 1000;
				int duration = Integer.parseInt(curData.getRegionAttribute("smpteFlashRegionDuration").split("[s]")[0]) * 1000;
				// Both values must be positive; "0s" for either one schedules nothing.
				if (begin > 0 && duration > 0) {
				    // A view keeps its flash task in its tag, so rerunning this method, as
				    // setVideoDisplayArea does, cancels the old task instead of adding a second
				    // one.
				    if (view.getTag() instanceof FlashTextTimerTask) ((FlashTextTimerTask) view.getTag()).cancel();
				    flashTimerTask = new FlashTextTimerTask(view,curData);
				    view.setTag(flashTimerTask);
				    if (flashTimer == null) flashTimer = new Timer();
				    // The first toggle comes after begin and then one follows every duration ms,
				    // so flash colours and normal colours alternate, each shown for one duration.
				    flashTimer.schedule(flashTimerTask, begin, duration);
				}
			} catch (Exception e) {
				NMPLog.e(TAG, "Could not extract smpteFlashRegionBegin " + curData.getRegionAttribute("smpteFlashRegionBegin")
						+ "or smpteFlashRegionDuration" + curData.getRegionAttribute("smpteFlashRegionBegin") + " error=" + e.toString());
			}
		}
	}
	
	/**
	 * Handed to CaptionTimer in init; it stops flashing and removes all caption views.
	 */
	private Runnable mClearRunnable = new Runnable() {
		
		@Override
		public void run() 
		{
			clearText();
		}
	};
	
    /**
     * Runs on the Timer thread and moves to the UI thread before touching the view, which needs
     * the view's Context to be an Activity.
     */
    private class FlashTextTimerTask extends TimerTask {
    	private TextView view = null;
    	private SMPTECueData curData = null;
    	/**
    	 * Starts false, so the first tick shows the flash colours.
    	 */
    	private boolean flashOn = false;
    	

    	FlashTextTimerTask(TextView view, SMPTECueData curData) {
    		this.curData = curData;
    		this.view = view;
    	}
    			
    	// The state information for flashing text is toggled between active and inactive.
        @Override
        public void run() {
            ((Activity)getContext()).runOnUiThread(new Runnable() {
       			@Override
       			public void run() {
       				// Each task keeps its own state and applies it only while updating its view.
       				flashOn = !flashOn;
       				// Saving and restoring the shared flag keeps other rebuilds, such as a later
       				// setData, on the normal colours.
       				boolean saved = mFlashActive;
       				mFlashActive = flashOn;
       				if (view != null && curData != null) updateTextAttributes(view, curData);
       				mFlashActive = saved;
        		}
    		});
        }
    }

}
