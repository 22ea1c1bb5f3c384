/*
 * Action that puts mValue, after replaceVariables, into the text field that mDlg finds under the
 * id mTarget.
 */
package fendelor.license.payment;

class DlgActionSetText extends DlgActionBase
{
	private String 					mTarget;
	private String 					mValue;
	
	public DlgActionSetText(String title, String target, String value)
	{
		mTitle = title;
		mTarget = target;
		mValue = value;
	}
	
	public void runThrow() throws Exception
	{
		DlgForm.IDlgItem item = mDlg.findDlgItem(mTarget);
		// A missing item, or one that is not a text field, makes the action do nothing.
		if (item==null) return;
		if (!(item instanceof DlgForm.DlgTextField)) return;
		
		((DlgForm.DlgTextField) item).setString(replaceVariables(mValue));
	}
}
