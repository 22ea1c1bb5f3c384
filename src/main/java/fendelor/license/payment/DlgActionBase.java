/*
 * Base for dialog actions that run as Runnables. run calls the subclass's runThrow and turns any
 * exception into a RuntimeException whose message joins a code, the action title, the subclass's
 * help text and the original message. getVariable reads mHash and DlgActionSetText reads mDlg, so
 * both must be set before run.
 */
package fendelor.license.payment;

import fendelor.util.MyHashtable;
import fendelor.util.StringHelper;

abstract class DlgActionBase extends StringHelper implements Runnable
{
	protected String				mTitle;
	public DlgForm					mDlg;
	public MyHashtable				mHash;
	protected String				mErrorHelpString = ""; 
	
	public String getVariable(String name)
	{
		return mHash.getString(name);
	}

	public void run()
	{
		try
		{
			runThrow();
		}
		catch (Exception e)
		{
			String msg = "0165 Beim Ausf\u00fchren von  \"" + mTitle + "\"\n";
			msg += mErrorHelpString;
			if(e.getMessage() != null)
			{
				msg += e.getMessage();
			}
			// Only the message text is carried over, not the original exception.
			throw new RuntimeException(msg);
		}
	}
	
	abstract public void runThrow() throws Exception;
}
