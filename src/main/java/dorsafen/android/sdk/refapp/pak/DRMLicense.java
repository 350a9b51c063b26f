/*
 * Plain holder for one licence's values, filled one field at a time through setters that store
 * what they receive without checks.
 */
package dorsafen.android.sdk.refapp.pak;

/**
 * One licence as reported by DRMHandlerResponse.licenseAdded. Dates are epoch milliseconds.
 */
public class DRMLicense 
{
	/**
	 * Fields that are never set keep the Java defaults: null, 0 or false.
	 */
	private String mContentId;
	private String mContentName;
	private long mCreationDate;
	private long mExpirationDate;
	private long mFirstVisualizationDate;
	private String mKeyId;
	private String mMetaData;
	private String mPrmSyntax;
	private boolean mRelativeViewingWindow;
	private long mViewingWindowDuration;

	public void setContentId(String xContentId) {
		mContentId = xContentId;
	}

	public void setContentName(String xContentName) {
		mContentName = xContentName;
	}

	public void setCreationDate(long xCreationDate) {
		mCreationDate = xCreationDate;
	}

	public void setExpirationDate(long xExpirationDate) {
		mExpirationDate = xExpirationDate;
	}

	public void setFirstVisualizationDate(long xFirstVisualizationDate) {
		mFirstVisualizationDate = xFirstVisualizationDate;
	}

	public void setKeyId(String xKeyId) {
		mKeyId = xKeyId;
	}

	public void setMetaData(String xMetaData) {
		mMetaData = xMetaData;
	}

	/**
	 * The lowercase p is part of this method's name, so callers must write setprmSyntax.
	 */
	public void setprmSyntax(String xPrmSyntax) {
		mPrmSyntax = xPrmSyntax;
	}

	public void setRelativeViewingWindow(boolean xRelativeViewingWindow) {
		mRelativeViewingWindow = xRelativeViewingWindow;
	}

	public void setViewingWindowDuration(long xViewingWindowDuration) {
		mViewingWindowDuration = xViewingWindowDuration;
	}
}
