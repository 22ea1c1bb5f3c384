/*
 * Builds a vertical table with one row per element: a checkbox with the element text, a
 * right-aligned sub text and a thin gray separator under the checkbox. It also serves as an lcdui
 * Item. The boolean array given to the constructor is kept as is, and the checkbox listener writes
 * into it, so that array and isCheckBoxEnabled() follow the current check states. Commands are
 * kept ordered by priority, and once setItemStateListener has run, a click on the table passes the
 * first command to the command listener. update() replaces the sub texts row by row.
 */
package fendelor.statistic.gui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.midlet.MIDlet;

import fendelor.util.Log;

public class MultiLineChoice extends TableLayout implements Item
{
	private TextView[] 						mSubText 			= null;
	private CheckBox[] 						mCheckBox 			= null;
	private View[] 					mSeparator 			= null;
	/**
	 * This is the caller's _checked array itself, not a copy, and entry i tracks checkbox i.
	 */
	private boolean[] 					mChecked	 		= null;
	private Vector<Command> 			mCommands 			= null;
	private ItemCommandListener 		mCommandListener 	= null;
	private ItemStateListener 			mItemStateListener 	= null;
	/**
	 * Used as the separator's layout height, which Android takes in pixels.
	 */
	private final static int			SEPARATOR			= 2;   // seperator thickness
	/**
	 * Points at this table, so the size getters report this view's own laid-out size.
	 */
	public ViewGroup					mView				= null;
    	
	// Only checkboxes are supported now and no buttons or radio buttons or other items...
	public MultiLineChoice( String[] _elements, boolean[] _checked, String[] _text )
	{	
		// _checked and _text are read with the same index as _elements, so both must be at least
		// _elements.length long; _elements alone sets the row count.
		super(MIDlet.getContext());
		
		mCommands 	= new Vector<Command>();
		mView		= this;
		mCheckBox 	= new CheckBox[_elements.length];
		mSubText  	= new TextView[_elements.length];
		mSeparator	= new View[_elements.length];
		mChecked 	= _checked;
		
		for( int i = 0; i < _elements.length; i++ )
		{
			// configure checkbox
			mCheckBox[i] = new CheckBox(getContext()); mCheckBox[i].setId( i + 1);
			mCheckBox[i].setText(_elements[i]);
			mCheckBox[i].setTextColor(0xF0053868);
			// Checkbox ids are i + 1, starting at 1, so the listener can map an id back to its row
			// by subtracting 1. Sub text, separator and row layout use offsets 100, 200 and 300 so
			// their ids stay apart.
			mCheckBox[i].setOnCheckedChangeListener( new MyCheckBoxListener() );
			
			// The listener is attached first, so this call also reaches it and writes the same
			// true back into mChecked[i].
			if( _checked[i] == true )
				mCheckBox[i].setChecked(true);
			
			//set sub text and sub components...
			mSubText[i] = new TextView(getContext());		mSubText[i].setId( i + 100);
			mSubText[i].setText( _text[i]);
			mSubText[i].setTextSize(20.0f);
						
			mSeparator[i] = new View(getContext());		mSeparator[i].setId( i + 200);
			mSeparator[i].setBackgroundColor(Color.GRAY);
			
			RelativeLayout subLayout = new RelativeLayout(MIDlet.getContext());
			subLayout.setId( i + 300);
			
			RelativeLayout.LayoutParams  layout_paras = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout_paras.addRule(RelativeLayout.ALIGN_LEFT); 
			subLayout.addView(mCheckBox[i],layout_paras);
			
			RelativeLayout.LayoutParams  layout_paras1 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout_paras1.addRule(RelativeLayout.CENTER_VERTICAL);   
			layout_paras1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			subLayout.addView(mSubText[i],layout_paras1);
			
			RelativeLayout.LayoutParams  layout_paras2 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,SEPARATOR);
			// The separator is placed below the checkbox by the checkbox's id, which is why the
			// checkbox needed an id before this rule.
			layout_paras2.addRule(RelativeLayout.BELOW,mCheckBox[i].getId() );	
			subLayout.addView(mSeparator[i],layout_paras2);
			
			addView(subLayout);
		}
		
		// configure background color
		this.setBackgroundColor(0xff);
		
		invalidate();
	}
		
	// inherits
	public void addCommand(Command cmd)
	{
		if (cmd == null) {
			throw new NullPointerException();
		}
			
			
		// A command already in the vector is ignored. Otherwise it goes in front of the first
		// command with a strictly greater priority value, so equal values keep their arrival
		// order. For example, adding 2 to [1,3] gives [1,2,3], and adding another 3 places it at
		// the end.
		if (!mCommands.contains(cmd)) 
		{
			boolean inserted = false;
			for (int i = 0; i < mCommands.size(); i++) 
			{
				if (cmd.getPriority() < mCommands.elementAt(i).getPriority()) 
				{
					mCommands.insertElementAt(cmd, i);
					inserted = true;
					break;
				}
			}
			if (!inserted) 
			{
				mCommands.addElement(cmd);
			}
		}
	}

	/**
	 * Returns the live vector, so changes the caller makes show up here.
	 */
	public Vector<Command> getCommands()
	{ return mCommands; }


	public String getLabel() { return null; }
	/**
	 * These return the current laid-out size, which is 0 until the view has been laid out.
	 */
	public int getMinimumHeight() { return mView.getHeight(); }
	public int getMinimumWidth() { return mView.getWidth(); }
	public int getPreferredHeight() { return mView.getHeight(); }
	public int getPreferredWidth() { return mView.getWidth(); }

	public ItemCommandListener getItemCommandListener()	{ return null; }
	public View getView()				                { return this; }

	public void notifyStateChanged()
	{
		if( mItemStateListener != null )
			mItemStateListener.itemStateChanged( this );
	}

	public void removeCommand(Command arg0) 			   {mCommands.removeElement(arg0);}
	/**
	 * The default command is only added by priority like any other command and is not moved to the
	 * front.
	 */
	public void setDefaultCommand(Command arg0) 		   { if (arg0 != null) addCommand(arg0);}
	public void setItemStateListener(ItemStateListener s) { mItemStateListener = s;
	
	// need also to use default Item Selector!
	super.setOnClickListener(
		new View.OnClickListener() {
			public void onClick(View v) {
								
			   	  // A click on the table sends the first command in the vector, which has the
			   	  // lowest priority value, to the listener set by setItemCommandListener, with a
			   	  // null item.
			   	  if(!mCommands.isEmpty())	mCommandListener.commandAction(mCommands.firstElement(),null);
			    }
			    }
		);  
	
	}
	
	public void setItemCommandListener(ItemCommandListener l) { mCommandListener = l; }
	
	public void setLabel(String arg0) {}
	public void setLayout(int arg0) {}

	public void setPreferredSize(int arg0, int arg1) {}

	public void update( String[] _update )
	{
		// The count must equal the number of rows. On a mismatch only an error is logged and no
		// text changes.
		if( _update.length != mSubText.length){ Log.logErrorNoUi("MultiLineChoice: number of updated elements doesn't match with shown elemtns!"); }
	    else
		   { for( int i = 0; i < _update.length; i++ )	mSubText[i].setText(_update[i]); }
	}
	
	public boolean[] isCheckBoxEnabled()
	{ return mChecked;}
	
	private void updateIsChecked( int _idx, boolean _checked )
	{ mChecked[_idx] = _checked; }
	
	
	// checkbox listener
	public class MyCheckBoxListener implements CheckBox.OnCheckedChangeListener
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Ids run from 1 to length, so a checkbox of this table maps to row id - 1.
			if( buttonView.getId() <= mCheckBox.length )
				updateIsChecked(buttonView.getId() - 1, isChecked);		
		}
    
	}

}
