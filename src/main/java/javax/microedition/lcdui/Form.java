package javax.microedition.lcdui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Diese Klasse basiert auf Alertdialog.
 * @see StringItem
 * @see Ticker
 *
 */
public class Form extends AlertDialog implements Displayable {
	//Commands
	private boolean mHasCommands;
	private Command mBACK =BACK_CMD;

	private CommandListener mCommandListener=new CommandListener() {
		@Override
		public void commandAction(Command cmd, Displayable d) {

		}
	};
	
	//ItemStateListener
	private ItemStateListener mItemStateListener = null;
	
	//Title
	private Title mTitle;
	/**
	 * Kontainer für alle darzustellende Objekte, wie StringItems, RadioButtons
	 * Images usw....
	 */
	public ScrollView mScrollView=null;
	
	/**
	 * Linear Layout für alle Items.
	 * Die Items werden hier hinzugefügt beim appenden
	 */
	public LinearLayout mItemList=null;
	
	private Vector<Command> mCommands=new Vector<Command>();
	private Vector<Item> mItems=new Vector<Item>(); 
	private String mTitleTxt;
	private Form This=this;
	private boolean mNewCreated=true;
	
	/*
	 * View der gerade im Fokus stehen.
	 */
	private View mCurFocusView;
	/**
	 * Object mit dem Benutzer interagieren kann
	 * zzb. Command ausführen, eine Option auswählen...
	 * 
	 * Visueller Bereich auf den Bildschirm vom Mobiltelifon
	 * @param pTitle Title des Forms
	 */
	public Form(String pTitle) {
		super(MIDlet.getContext());
		setInverseBackgroundForced(true); 
		mTitleTxt=pTitle;
		setTitle(pTitle);
	
		this.setCancelable(true);
		mItemList=new LinearLayout(this.getContext());
		mItemList.setOrientation(LinearLayout.VERTICAL);
		mItemList.setScrollContainer(true);
		mScrollView=new ScrollView(this.getContext());
		mScrollView.addView(mItemList);
		mScrollView.setBackgroundColor(0xFFDFDFDF);
		this.setView(mScrollView);
		this.setButton(AlertDialog.BUTTON_NEGATIVE,mBACK, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The form is closed before the listener is notified, so the listener can show
				// another screen.
				This.close();
				if(mCommandListener!=null) {
					mCommandListener.commandAction(mBACK, This);
				}
			}
		});
		this.setButton(AlertDialog.BUTTON_POSITIVE,"Optionen",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mCommands.size()==0) {
					/*
					 * Keine Comamnds vorhanden
					 */
				}else if(mCommands.size()==1) {
					/*
					 * Nur 1 Command vorhanden
					 */
					Item mItem=null;
					if(mCurFocusView!=null) {
						if(mCurFocusView instanceof Item) {
							mItem=(Item)mCurFocusView;
						}else if(mCurFocusView.getParent() instanceof Item) {
							mItem=(Item)mCurFocusView.getParent();
						}
					}
					// If the focused item has exactly one command, its item listener gets the
					// command. Otherwise the form listener gets it, and with no listener the form
					// closes.
					if(mItem!=null && mItem.getCommands().size()==1) {
						if(mItem.getItemCommandListener()!=null) {
							mItem.getItemCommandListener().commandAction(mCommands.lastElement(), mItem);
						}
					}else {
					//Das Commandlistener wird informiert	
					if(mCommandListener!=null) {
						mCommandListener.commandAction(mCommands.lastElement(), This);
					}else {
						This.close();
					}
					}
				}else {
					/*
					 * Mehrere Commands vorhanden
					 */
					This.openContextMenu();
				}
			}
		});
		// openContextMenu() opens on mItemList, so the menu has to be registered on that view.
		registerForContextMenu(mItemList);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		// super.onCreate runs only on the first call. The option button is refreshed on every call
		// so it matches the current command list.
		if(mNewCreated){
			mNewCreated=false;
			super.onCreate(savedInstanceState);
		}
		initOptionButton();
	}
	private void initOptionButton() {
		Button button = getButton(AlertDialog.BUTTON_POSITIVE);
		// The button does not exist before the dialog is created.
		if(button==null) {
			return;
		}
		if(mCommands.size()==0) {
			button.setText("");
			button.setVisibility(View.INVISIBLE);
		}else if(mCommands.size()==1) {
			// With a single command the button shows that command itself as its label. With
			// several it opens the context menu.
			button.setText(mCommands.lastElement());
			button.setVisibility(View.VISIBLE);
		}else {
			button.setText("Optionen");
			button.setVisibility(View.VISIBLE);
		}
		getButton(AlertDialog.BUTTON_NEGATIVE).setText(mBACK);
	}

	public void openContextMenu() {
		This.openContextMenu(This.mItemList);
	}

	/**
	 * @see #Form(String)
	 * @param pTitle Title des Forms
	 * @param elements Items, die angezeigt werden sollen zB. RadioButtons, StringItem, Imageview...
	 */
	public Form(String pTitle,Item elements[]) {
		// These views are added directly, so they are not in mItems, get no ItemStateListener and
		// no initial focus.
		this(pTitle);
		if(elements != null) {
			for(Item i: elements) {
				mItemList.addView((View)i);	
			}
		}
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (mCurFocusView==null) {
			this.onFocus(This.getCurrentFocus());
		}else {
			
			mCurFocusView.requestFocus();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		if(pKeyCode==KeyEvent.KEYCODE_BACK) {
			if(mCommandListener!=null){
				// After notifying the listener, super still handles the key, and since the dialog
				// is cancelable it is cancelled.
				mCommandListener.commandAction(mBACK, This);
			}
		}
		return super.onKeyDown(pKeyCode, pEvent);
	}
	@Override
	public boolean onKeyUp(int pKeyCode, KeyEvent pEvent) {
		if(KeyEvent.KEYCODE_BACK == pKeyCode) {
			return super.onKeyUp(pKeyCode, pEvent);
		}
		// Focus changes are detected on key release, because D-pad moves do not go through onFocus
		// otherwise.
		View c=This.getCurrentFocus();
		
		if(mCurFocusView!=c){
			this.onFocus(c);
		}
		if(KeyEvent.KEYCODE_DPAD_CENTER == pKeyCode && mCurFocusView instanceof StringItem){
			This.openContextMenu();
		}
		return super.onKeyUp(pKeyCode, pEvent);
	}
	public void onFocus(View pView) {
		Item mItem=null;
		if(pView!=null) {
			if(pView instanceof Item) {
				mItem=(Item)pView;
			}else if(pView.getParent() instanceof Item) {
				mItem=(Item)pView.getParent();
			}

			//Aktuelles Item einstellen 
			if(mCurFocusView instanceof StringItem && mCurFocusView!=null) {
				mCurFocusView.setBackgroundColor(Color.TRANSPARENT);

			}
			if(pView instanceof StringItem) {
				pView.setBackgroundColor(0xFF804000);
			}
			//Commands vom alten Item entfernen
			if(mCurFocusView instanceof Item && mCurFocusView!=null) {
				Item it=(Item)mCurFocusView;
				Vector<Command> l=it.getCommands();
				if(l!=null) {
					for(Command c:l) {
						This.removeCommand(c);
					}	
				}
			}
			//Commands von neuem Item hinzufügen (ohne Typ 3, 2 und 7)
			if(mItem!=null) {
				Vector<Command> l=mItem.getCommands();
				if(l!=null) {
					for(Command c:l) {
						if(c.commandType!=Command.CANCEL && c.commandType!=Command.BACK&&c.commandType!=Command.EXIT) {
							This.addCommand(c);						
						}
					}
				}
			}
			// This becomes null when the focused view is neither an Item nor the child of one.
			mCurFocusView=(View)mItem;
			this.initOptionButton();
		}
	}
	/**
	 * Diese Methode schließt den AlertDialog.
	 */
	@Override
	public void close() {
		// Clears the ticker first so the title's progress bar is removed before the dialog goes
		// away.
		if(mTitle!=null)mTitle.setTicker(null);
		super.dismiss();
	}
	/**
	 * Überschrieben: solange Commands vorhanden sind,
	 * wird das Form hier nicht geschlossen.
	 * Zum schließen einer Form, ist die Methode close am besten
	 */
	@Override
	public void dismiss() {
		// Only close() goes straight to super.dismiss() and bypasses this check.
		if(mHasCommands==false) {
			this.close();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("Optionen");
		for(int i=0;i<mCommands.size();i++) {
			Command c=mCommands.get(i);
			if(c.commandType!=Command.CANCEL && c.commandType!=Command.BACK&&c.commandType!=Command.EXIT) {
				// The menu id is the index in mCommands. The back entry below also uses id 0.
				// Dispatch relies on the title being the Command object, not on the id.
				menu.add(0,i, 0, mCommands.get(i));
			}
		}
		menu.add(0,0, 0, BACK_CMD.getLabel());
		super.onCreateContextMenu(menu, v, menuInfo);
	}
		
	@Override
	public boolean onContextItemSelected(MenuItem pItem) {
	
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem pItem){
		CharSequence t = pItem.getTitle();
		// Only entries whose title is a Command are dispatched. Anything else is consumed without
		// action.
		if(t instanceof Command){
			Command c = (Command)t;

			Item mItem = null;
			if(mCurFocusView instanceof Item ){
				mItem = (Item)mCurFocusView;
			} else if(mCurFocusView != null && mCurFocusView.getParent() instanceof Item) {
				mItem = (Item)mCurFocusView.getParent();
			}

			// Commands that belong to the focused item go to that item's listener. All others go
			// to the form listener.
			if(mItem!=null && mItem.getCommands().contains(c)){
				if(mItem.getItemCommandListener() != null){
					mItem.getItemCommandListener().commandAction(c, mItem);
				}
			}else if(mCommandListener!=null){
				mCommandListener.commandAction(c, This);
			}	

		}
		return true;
	}
	
	/*
	 * J2ME
	 */
	
	/**
	 * Fügt ein Item mit irgendeinem Inhalt hinzu.
	 * Das Item wird in der Liste hinzugefügt.
	 * @see Item
	 * @param pItem Item hinzufügen
	 * @return position des Item in der Liste
	 */
	public int append(Item pItem) {
		View v= pItem.getView();
		v.setPadding(3, 0, 3, 0);
		mItems.add(pItem);
		mItemList.addView(v);
		if(mItemStateListener!=null)  {
			pItem.setItemStateListener(mItemStateListener);
		}
		// The first child added gets focus so its commands show up at once.
		if(mItemList.getChildCount()==1) {
			this.onFocus(mItemList.getChildAt(0));
		}
		if(pItem instanceof TextField){
			((TextField)pItem).mForm= this;
		}
		if(pItem instanceof ChoiceGroup){
			((ChoiceGroup)pItem).mForm=this;
		}
		// The index counts every child view, including images and strings that are not tracked in
		// mItems.
		return mItemList.getChildCount()-1;
		
	}
	
  	/**
  	 * Fügt ein Bild Hinzu.
  	 * @param pImg Bild hinzufügen
  	 */
	public int append(Image pImg) {
		ImageView v=new ImageView(this.getContext());
		v.setPadding(3, 0, 3, 0);
		v.setImageBitmap(pImg.mBitmap);
		mItemList.addView(v);
		return mItemList.getChildCount()-1;
	}
	/**
	 * Fügt einen String dem Forme hinzu.
	 * 
	 * @param pStr String hinzufügen
	 */
	public int append(String pStr) {
		StringItem s = new StringItem(null, pStr);
		s.setPadding(3, 0, 3, 0);
		s.setFocusable(true);
		s.setClickable(true);
		s.setText(pStr);
		mItemList.addView(s);
		return mItemList.getChildCount()-1;
	}
	
	/**
	 * Spacer werden nicht dargestellt.
	 * @param pItem Spacer, Raum zwichen Items.
	 * @return Die position des letzten Items in der Liste.
	 */
	public int append(Spacer pItem) {
		// Nothing is added. On an empty form this returns -1.
		return mItemList.getChildCount()-1;
	}
	/**
	 * Löscht ein Item and der Position pI im Form.
	 * @param pI Position des Items im Form, das gelöscht werden soll.
	 */
	public void delete(int pI) {
		// Removes from mItems by equality with the child view at pI. It must run before
		// removeViewAt, which changes the indexes.
		mItems.remove(mItemList.getChildAt(pI));
		mItemList.removeViewAt(pI);
	}
	
	/**
	 * Löscht alle Items im Form.
	 */
	public void deleteAll(){
		mItemList.removeAllViews();
		mItems.removeAllElements();
	}
	
	/**
	 * Liefert das Item in der Liste an der Stelle pI
	 * @param pI index des Item in der Liste
	 * @return Item das an der Stelle i in der Liste ist.
	 */
	public Item get(int pI) {
		return (Item)mItemList.getChildAt(pI);
	}
	
	/**
	 * Für das Form in Android gibt es leider keine Begrenzung in der Höhe.
	 * Die Höche des View wird zurückgegeben.
	 * Wenn die Höhe noch nicht festgestellt wurde
	 * wird auf die im Display hinterlegte Bildschirmauflösung
	 * ausgewichen.
	 */
	@Override
	public int getHeight() {
		View v=this.getCurrentFocus();
		if(v!=null){
			int h= v.getHeight();
			// A focused view that is not laid out yet reports 0, so the display size is used
			// instead.
			if (h==0) {
				h= Display.This.mDisplay.getHeight();
			}
			return h;
		}else{
			return Display.This.mDisplay.getHeight();
		}
	}
	
	/**
	 * Für das Form in Android gibt es leider keine Begrenzung in der Breite.
	 * Wenn die Breite noch nicht festgestellt wurde
	 * wird auf die im Display hinterlegte Bildschirmauflösung
	 * ausgewichen.
	 */
	@Override
	public int getWidth() {
		View v=this.getCurrentFocus();
		if (v!=null) {
			int w = v.getWidth();
			if (w==0) {
				w=Display.This.mDisplay.getWidth();
			}
			return w;
		}else{
			return Display.This.mDisplay.getWidth();
		}
	}
	
	/**
	 * fügt ein Item hinzu an die gegebene Postiotn "pI" im Form.
	 * @param pI Wo soll das Item eingefügt werden in der Liste.
	 * @param pItem Item hinzufügen
	 */
	public void insert(int pI,Item pItem) {
		// Unlike append, insert and set do not update mItems or the form reference of TextField
		// and ChoiceGroup.
		mItemList.addView((View)pItem,pI);
		if(mItemStateListener!=null)  {
			pItem.setItemStateListener(mItemStateListener);
		}
	}


	/**
	 * Das Item an Position i wird überschrieben.
	 * @param i Position des Item im Form
	 * @param item Ersatz für das Item an der Stelle i
	 */
	public void set(int i,Item item) {
		mItemList.removeViewAt(i);
		mItemList.addView((View)item,i);
		if(mItemStateListener!=null)  {
			item.setItemStateListener(mItemStateListener);
		}
	}


	public void setItemStateListener(ItemStateListener iListener) {
		mItemStateListener = iListener;
	}

	/**
	 * @return Anzahl der Elemente im Form.
	 */
	public int size() {
		return mItemList.getChildCount();
	}
	@Override
	public boolean isShown() {
		return isShowing();
	}
	@Override
	public void setTitle(String pS) {
		super.setTitle(pS);
		mTitleTxt=pS;
		if(mTitle!=null) {
			if(mTitle.getTicker()==null) {
				mTitle.setText(pS);
			}else {
				mTitle.mTxt=pS;
			}
		}

	}
	public String getTitle() {
		return mTitleTxt;
	}

	/*
 	Command START
	*/
	@Override
	public void addCommand(Command cmd) {
		// Null is rejected and a command already in the list is ignored. Types 3, 2 and 7 are
		// never listed; they only replace the command sent by the negative button.
		if(cmd==null)throw new NullPointerException();
		if(mCommands.contains(cmd)) {
			return;
		}
		if(cmd.commandType==Command.CANCEL || cmd.commandType==Command.BACK || cmd.commandType==Command.EXIT){
			mBACK=cmd;
		}else {
			// removeCommand clears this flag again once the list is empty; while it is set,
			// dismiss() does not close the form.
			mHasCommands=true;
			/*
			 * Command nach der Priorit sortieren!
			 * 
			 */
			boolean last=true;
			// Inserts before the first entry with a strictly higher priority, so equal priorities
			// keep insertion order. Example: priorities 1, 3 plus a new 2 gives 1, 2, 3.
			for(int i=0;i<mCommands.size();i++){				
				if(cmd.getPriority() < mCommands.elementAt(i).getPriority()){
					mCommands.insertElementAt(cmd, i);
					last=false;
					break;
				}
			}
			if(last){
				mCommands.addElement(cmd);
			}
		}
		mItemList.invalidate();
		initOptionButton();
	}

	@Override
	public void removeCommand(Command cmd) {
		mCommands.removeElement(cmd);
		mHasCommands=!mCommands.isEmpty();
		initOptionButton();
		
	}

	@Override
	public void setCommandListener(CommandListener l) {
		mCommandListener = l;
		
	}
	/*
 	Command END
 */

	@Override
	public Ticker getTicker() {
		return mTitle!=null ? mTitle.getTicker() : null;
	}

	private boolean mCustomTitle;
	
	
	
	@Override
	public void setTicker(Ticker pTicker) {
		if(mCustomTitle){
			mTitle.setTicker(pTicker);
		}else{
			mTitle = new Title(mTitleTxt);
			mTitle.setTicker(pTicker);
			this.setCustomTitle(mTitle);
			mCustomTitle=true;
		}
	}

	@Override
	public boolean isFlipp() {
		return false;
	}

	@Override
	public void sizeChanged(int w, int h) {}

	@Override
	public Object getView() {
		return this;
	}

	@Override
	public Object getContentView() {
		return mScrollView;
	}
	
	public static class Title extends LinearLayout{

		String mTxt;
		ProgressBar mProgress;
		Ticker mTicker;
		TextView mTextView;
		
		
		
		public Title(String pTitle) {
			super(MIDlet.getContext());
			this.setGravity(Gravity.CENTER);
			mTxt=pTitle;
			mTextView=new TextView(MIDlet.getContext());
			mTextView.setPadding(3, 0, 0, 0);
			mTextView.setTextSize(22f);
			mTextView.setTextColor(Color.WHITE);
			mTextView.setText(mTxt);
			this.addView(mTextView);
		}
		public void setText(String t){
			mTxt=t;
			mTextView.setText(t);
		}
		public void setTicker(Ticker pTicker) {
			if(pTicker==null){
				// Passing null removes the progress bar and restores the plain title text.
				if(this.getChildAt(0) instanceof ProgressBar){
					this.removeView(mProgress);
					mProgress=null;
				}
				this.setText(mTxt);
			}else{
				// The progress bar is added at index 0 only when no ticker was set before, so
				// repeated calls do not stack bars.
				if(mTicker==null) {
					mProgress= new ProgressBar(MIDlet.getContext());
					mProgress.setPadding(3, 0, 0, 0);
					mProgress.setIndeterminate(true);
					this.addView(mProgress,0);
				}
				mTextView.setText(pTicker.toString());
			}
			mTicker=pTicker;
		}
		public Ticker getTicker() {
			return mTicker;
		}
	}
}
