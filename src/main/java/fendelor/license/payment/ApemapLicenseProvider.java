/*
 * Runs a multi-step license dialog with a server as a UI task. startGetLicense or
 * startGetLicenseForGroupidshort resets the task and schedules it through Executor. init builds an
 * ApemapLicenseRequest from the stored ids, transaction id and previous response properties, sends
 * it as XML and keeps the raw reply. show parses that reply and either displays its dialogs or
 * passes its properties to a pending dialog. onDialogFinished schedules the next round, so the
 * transaction id and the last response carry state between rounds.
 */
package fendelor.license.payment;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;

import fendelor.gui.GuiMaster;
import fendelor.util.Executor;
import fendelor.util.Log;
import fendelor.util.MyHashtable;
import fendelor.util.UITask;

public class ApemapLicenseProvider extends UITask implements IDialogFinished 
{
	/**
	 * Latest response that had dialogs; its properties are merged into the next request.
	 */
	private ApemapLicenseResponse mResponse;
	/**
	 * Response whose dialog stays open while later rounds fetch more data for it; it is set when a
	 * dialog finishes with state 2.
	 */
	private ApemapLicenseResponse mResponsePending;
	 
	private String 			mContentId;
	private String 			mGroupIdShort;
	private String 			mTransactionId;
	private String	 		mResponseData;
	private TransportLayer 	mTransport = new TransportLayer();
	
	/**
	 * Copied into every request while non-null.
	 */
	public String						mMagic = null;

	public void			startGetLicense(String contentid)
	{ 
		reset();
		
		mContentId = contentid;
		mGroupIdShort = null;
		Executor.exec(this, 124);
	}
	
	public void			startGetLicenseForGroupidshort(String groupIdShort)
	{ 
		reset();
		
		mContentId = null;
		mGroupIdShort = groupIdShort;
		Executor.exec(this, 124);
	}
 
	public void			create()
	{
		GuiMaster.getDefaultDisplay().setTicker("Suche Lizenzen...");
	}

	public void			init() throws Exception
	{
		ApemapLicenseRequest request = new ApemapLicenseRequest("lic.create.step");
		if (mMagic != null)
			request.setMagic(mMagic);
		if (mContentId != null)
			request.setContentId(mContentId);
		if (mGroupIdShort != null)
			request.setGroupidshort(mGroupIdShort);
		if (mTransactionId!=null)
		{
			request.setTransactionId(mTransactionId);
		}
		
		if (mResponse!=null)
		{
			// With overwrite false, values already on the request (phone data and the ids set
			// above) win over those from the previous response.
			transferProperties(mResponse.mProperties, request.getProperties(), false);
		}
		
		StringBuffer sb = new StringBuffer();
		request.toXml(sb);
		mResponseData = mTransport.sendData(sb.toString());
	}
  
	protected ApemapLicenseResponse getResponse() throws Exception
	{
		ApemapLicenseResponse response;
		if (mResponseData!=null)
		{
			// getBytes uses the platform default charset to turn the reply back into bytes for the
			// parser.
			ByteArrayInputStream is = new ByteArrayInputStream(mResponseData.getBytes());
			response = new ApemapLicenseResponse(is);
		}
		else
		{
			response = null;
		}
		return response;
	}
	
	public void			show() 
	{
		try
		{
			GuiMaster.getDefaultDisplay().setCurrent(null);
			
			// A non-null mErr is rethrown so it lands in the log call below.
			if (mErr != null) throw mErr;
			
			ApemapLicenseResponse response = getResponse();
			// The first reply fixes the transaction id; later replies do not change it.
			if (mTransactionId==null)
			{
				mTransactionId = response.getTransactionId();
			}
			
			// A reply with dialogs replaces the current response and closes any pending dialog. A
			// reply without dialogs only hands its properties to the pending dialog, if there is
			// one.
			if (response.getDialogCount()>0)
			{
				mResponse = response;
				if (mResponsePending!=null) 
				{
					mResponsePending.cancel();
					mResponsePending = null;
				}
				
				mResponse.show(this, mResponse.mProperties);
			}
			else
			{
				if (mResponsePending!=null)
				{
					mResponsePending.onMoreData(response.getProperties());
				}
			}
		}
		catch (Throwable t)
		{
			Log.logError("0164 Fehler beim Lizenz beziehen!", t);
		}
	}
	
	public void		onDialogFinished(int finished_state, MyHashtable result) 
	{
		// An "error" entry in the result, or a current response at its last dialog, ends the
		// exchange without scheduling another round.
		if (result != null) 
		{
			Object err = result.get("error");
			if (err != null) 
			{
				Log.logError("Abgebrochen!");
				return;
			} 
			
			if (mResponse.isLast())
				return;
		}
		
		// State 0 starts a new round with nothing pending; state 2 keeps the current response
		// pending so its dialog can take more data; state 1 and any other value do nothing.
		switch (finished_state)
		{
			case 0:
			{
				mResponsePending = null;
				reset();
				Executor.exec(this, 124);
				break;
			}
			
			case 2:
			{
				mResponsePending=mResponse;
				reset();
				Executor.exec(this, 124);
				break;
			}
		}
	}
	
	/**
	 * Copies each src entry into dst when the key is missing there, and replaces existing keys
	 * only when overwrite is true. For example, src {a=1,b=2} and dst {a=9} with overwrite false
	 * give dst {a=9,b=2}.
	 */
	public void transferProperties(MyHashtable src, MyHashtable dst, boolean overwrite)
	{
		for (Enumeration keys_emum = src.keys(); keys_emum.hasMoreElements();)
		{
			Object key = keys_emum.nextElement();
			Object val = src.get(key);
			{
				if (dst.get(key)!=null)
				{
					if (overwrite)
					{
						dst.remove(key);
						dst.put(key, val);
					}
				}
				else
				{
					dst.put(key, val);
				}
			}
		}
	}
}
