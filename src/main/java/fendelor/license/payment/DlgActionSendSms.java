/*
 * Action that sends a message through NmsManager to a phone number, with both strings passed
 * through replaceVariables first; on failure, its help text about the messaging setting and app
 * permissions is added to the error.
 */
package fendelor.license.payment;

import fendelor.nms.NmsManager;

class DlgActionSendSms extends DlgActionBase
{
	private String					mMessage;
	private String					mPhoneNr;
	
	public DlgActionSendSms(String title, String msg, String phonenr)
	{
		mTitle = title;
		mMessage = msg;
		mPhoneNr = phonenr;
		
		mErrorHelpString = "0166 Bitte stelle sicher, dass \"Einstellungen=>Kommunikation=>NMS verwenden\" auf  \"ein\" gesetzt ist, und dass die Programmrechte korrekt gesetzt sind.";
	}
	
	public void runThrow() throws Exception 
	{
		NmsManager.getInstance().sendMessage(replaceVariables(mMessage), replaceVariables(mPhoneNr), false);
	}
}
