/*
 * Shows a selection list modally and turns the user's choice into an index into the item array it
 * was built from. Showing and modal waiting are handed to a ModalDisplayableHelperMe. showModal
 * takes the helper's result code and, when that code is 4 (the select id), replaces it with the
 * chosen item's position.
 */
package fendelor.gui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class SelectionListMe extends List
{
	public static final myCommandMe CMD_SELECT = new myCommandMe("Auswahl",Command.ITEM,1,4);	
	public static final myCommandMe CMD_CANCEL = new myCommandMe("Abbrechen",Command.CANCEL,2,-1);
			
	private String[] mItems = null;
	protected ModalDisplayableHelperMe mModalHelper = null;
	
	
	/**
	 * When add_std_icons is false, neither the select nor the cancel command is attached, and the
	 * same flag is passed on to the modal helper.
	 */
	public SelectionListMe(String titel,String[] items,Image[] icons,boolean add_std_icons)
	{
		super(titel,19,items,icons);
		mItems = items;
		if (add_std_icons)
		{
       		setSelectCommand(CMD_SELECT);
       		addCommand(CMD_CANCEL);
		}
   		mModalHelper = new ModalDisplayableHelperMe(this,add_std_icons);
	}
	
	/**
	 * Only the list's implicit select command maps to 4, the same id CMD_SELECT carries and
	 * showModal checks; every other command yields -98.
	 */
	public int convertCommand2Id(Command cmd) 
	{
		if( cmd == List.SELECT_COMMAND )
			return 4;
		return -98;
	}
	
	
	
	public SelectionListMe(String titel,String[] items)
	{
		this(titel,items,null);
	}
	
	public SelectionListMe(String titel,String[] items,Image[] icons)
	{
		this(titel,items,icons,true);
	}

	public void show(Displayable previous) { mModalHelper.show(previous); }
	public void showDisplayable() { mModalHelper.showDisplayable(); }
	public void showDirect() { mModalHelper.showDirect(); }
	public void hide() { mModalHelper.hide(); }
	public int showModal() 
	{
		int ret = mModalHelper.showModal();
		// The selection is matched by string, so a list whose rows no longer line up with mItems
		// still returns the original index. For example, a list showing [b, a] that was built from
		// {a, b}, with b selected, returns 1. No match, no items or no selection give -1, and
		// other result codes pass through unchanged.
		if( ret == 4)
		{
			int selected_item_idx = getSelectedIndex();
			if( mItems != null && selected_item_idx >= 0)
			{
				String selected_item_str = getString(selected_item_idx);
				if( selected_item_str.equals(mItems[selected_item_idx]))
					ret = selected_item_idx;
				else
				{
					for( int i=0; i<mItems.length; i++)
						if (selected_item_str.equals(mItems[i]))
						{
							ret = i;
							return ret;
						}
					ret = -1; // nicht gefunden
				}
			}
			else
				ret = -1;
		}
		return ret;
	}
	
	public static int showSelectionList(String titel,String[] items)
	{
		SelectionListMe list = new SelectionListMe(titel,items);
		return list.showModal();
	}
	public static int showSelectionList(String titel,String[] items,Image[] icons)
	{
		SelectionListMe list = new SelectionListMe(titel,items,icons);
		return list.showModal();
	}
}
