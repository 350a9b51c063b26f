/*
 * Holds the criteria for selecting licenses: a set of PRM syntaxes and an expired flag. The syntax
 * array is stored and returned as given, without being copied.
 */
package dorsafen.android.sdk.refapp.pak;

public class DRMLicenseFilter 
{
	private String[] mPrmSyntaxes;
	private boolean mExpired;
	
	public void setExpired(boolean xExpired)
	{
		mExpired = xExpired;
	}
	
	public boolean getExpired()
	{
		return mExpired;
	}
	
	public void setPrmSyntaxes(String[] xPrmSyntaxes)
	{
		mPrmSyntaxes = xPrmSyntaxes;
	}
	
	public String[] getPrmSyntaxes()
	{
		return mPrmSyntaxes;
	}
}
