/*
 * Parses a license server reply with SAX into a list of dialog forms and a property table, then
 * runs those dialogs one after another for a caller. startElement and endElement share the cur*
 * fields as a builder: a dialog, select or action block opens on its start tag, is filled by
 * nested tags and is attached to its parent on its end tag. This means input, text and select must
 * sit inside a dialog, and option inside a select. show walks mDialogs from mCurDialogIdx and
 * reports back through IDialogFinished, while cancel and onMoreData act on the dialog currently
 * shown.
 */
package fendelor.license.payment;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import fendelor.util.MyHashtable;

public class ApemapLicenseResponse extends DefaultHandler implements IDialog
{
	private Vector 		mDialogs = new Vector();
	/**
	 * Index of the dialog on screen; it moves forward only when a dialog finishes with state 0.
	 */
	private int			mCurDialogIdx = 0;
	/**
	 * Filled from property elements anywhere in the reply, and read directly by the provider.
	 */
	public MyHashtable 	mProperties = new MyHashtable();

	/**
	 * While parsing, this is the dialog being built; once show runs, it holds the dialog on
	 * screen, which cancel and onMoreData use.
	 */
	private DlgForm						curDialog = null;
	private DlgForm.DlgChoice			curChoice = null;
	private Vector						curActions = null;
	
	public ApemapLicenseResponse(InputStream istr) throws Exception
	{
		fill(istr);
	}

	public MyHashtable getProperties()
	{
		return mProperties;
	}

	public int getDialogCount()
	{
		return mDialogs.size();
	}
	
	/**
	 * Not last while dialogs remain after the current one; at the final dialog, only a "last"
	 * property equal to "true" makes it last.
	 */
	public boolean isLast()
	{
		if (mCurDialogIdx < mDialogs.size()-1) return false;
		return mProperties.getString("last").equals("true");
	}
	
	public void cancel()
	{
		if (curDialog!=null) curDialog.hide();
	}
	
	public void onMoreData(MyHashtable props)
	{
		if (curDialog!=null) curDialog.onMoreData(props);
	}

	public void		show(final IDialogFinished finishedCallback, final MyHashtable hash)
	{
		// With no dialogs, the caller gets state 0 at once, together with the table it passed in.
		if (mDialogs.size()==0)
		{
			finishedCallback.onDialogFinished(0, hash);
		}
		else
		{
			DlgForm dlg = (DlgForm) mDialogs.elementAt(mCurDialogIdx);
			curDialog = dlg;
			// The wrapper passes states 1 and 2 on unchanged. State 0 moves to the next dialog and
			// calls show again, reporting 0 only after the final dialog. For example, three
			// dialogs finishing 0, 0, 0 give a single callback with state 0 after the third; any
			// other state is dropped.
			dlg.show(new IDialogFinished() 
			{
				public void onDialogFinished(int finished_state, MyHashtable result) 
				{
					switch (finished_state)
					{
						case 1:
							finishedCallback.onDialogFinished(1, result);
							break;
							
						case 2:
							finishedCallback.onDialogFinished(2, result);
							break;
							
						case 0:
							mCurDialogIdx++;
							if (mCurDialogIdx < mDialogs.size()) 
							{
								show(finishedCallback, hash);
							}
							else
							{
								finishedCallback.onDialogFinished(0, hash);
							}
							break;
					}	
				}
			}, hash);
		}
	}
	
	public String 		getTransactionId()
	{
		return (String) mProperties.get("transactionid");
	}
	
	private void fill(InputStream istr) throws Exception
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try
		{
			// Turns off external general and parameter entities so the parser does not load
			// outside resources named in the reply. A parser that rejects these features still
			// parses, using its own defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
			// parser does not support these features
		}
		SAXParser saxParser = factory.newSAXParser();
		saxParser.parse(istr, this);
	}

	public void startElement(String uri, String localName,
			String qNameE, Attributes attributes) 
	{
		String qName = qNameE;
		// Falls back to the local name when the parser supplies no qualified name.
		if (qName == null || qName.length() == 0) qName = localName;

		if (qName.equals("dialog"))
		{
			String type = attributes.getValue("type");
			if (type != null && type.equals("WaitForLicense"))
			{
				curDialog = new DlgFormWaitForLicense(attributes.getValue("id"), attributes.getValue("title"), attributes.getValue("timeout"));
			}
			else
			{
				curDialog = new DlgForm(attributes.getValue("id"), attributes.getValue("title"));
			}
		}
		else
		if (qName.equals("select"))
		{
			String type_string = attributes.getValue("type");
			// The select type defaults to 1; "popup" gives 4, "multiple" gives 2, and any other
			// value keeps 1.
			int type = 1;
			if (type_string  != null)
			{
				if (type_string.equals("popup")) type = 4;
				if (type_string.equals("multiple")) type = 2;
			}

			curChoice = new DlgForm.DlgChoice(attributes.getValue("id"), attributes.getValue("title"), type, 
					attributes.getValue("shorttitle"));
		}
		else
		if (qName.equals("option"))
		{
			String not_allowed_text = attributes.getValue("notallowed");
			curChoice.append(new DlgForm.DlgChoiceOption(attributes.getValue("id"), attributes.getValue("text"),
					not_allowed_text!=null && not_allowed_text.equals("true")));
		}
		else
		if (qName.equals("input"))
		{
			curDialog.append(new DlgForm.DlgTextField(attributes.getValue("id"), attributes.getValue("title"), 
					attributes.getValue("text"), attributes.getValue("expectedvalue"), attributes.getValue("shorttitle")));
		}
		else
		if (qName.equals("text"))
		{
			curDialog.append(attributes.getValue("text"));
		}
		else
		if (qName.equals("preactions"))
		{
			curActions = new Vector();
		}
		else
		if (qName.equals("postactions"))
		{
			curActions = new Vector();
		}
		else
		if (qName.equals("action"))
		{
			// Actions outside a preactions or postactions block are ignored, and so are types
			// other than settext and sendsms.
			if (curActions!=null)
			{
				String type = attributes.getValue("type");
				DlgActionBase action = null;
				if (type.equals("settext")) 
				{
					action = new DlgActionSetText(attributes.getValue("title"), attributes.getValue("target"), attributes.getValue("value"));
				} 
				else
				if (type.equals("sendsms")) 
				{
					action = new DlgActionSendSms(attributes.getValue("title"), attributes.getValue("message"), attributes.getValue("phonenr"));
				}
				
				if (action != null) curActions.addElement(action);
			}
		} 
		else
		if (qName.equals("property"))
		{
			mProperties.put(attributes.getValue("name"), attributes.getValue("value"));
		}
	}

	public void endElement(String uri, String localName, String qNameE)
	{
		String qName = qNameE;
		if (qName == null || qName.length() == 0) qName = localName;
		
		if (qName.equals("dialog"))
		{
			// Dialogs are stored in document order, which is the order show displays them in.
			mDialogs.addElement(curDialog);
			curDialog = null;
		}
		else
		if (qName.equals("select"))
		{
			curDialog.append(curChoice);
			curChoice = null;
		}
		else
		if (qName.equals("preactions"))
		{
			// The finished action list goes to the dialog still open, so action blocks must be
			// nested inside a dialog.
			curDialog.mPreActions = curActions;
			curActions = null;
		}
		else
		if (qName.equals("postactions"))
		{
			curDialog.mPostActions = curActions;
			curActions = null;
		}	
	}

	/**
	 * Text content is ignored; all data comes from attributes.
	 */
	public void characters(char ch[], int start, int length) {}
}
