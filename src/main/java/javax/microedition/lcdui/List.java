/*
 * Shows an MIDP-style list on Android, either inside a vertical LinearLayout or inside an
 * AlertDialog, using a ListView or, for the expandable type, an ExpandableListView. Element calls
 * go to whichever of the two adapters the constructor created. Taps and long presses record the
 * touched row in mPosition. A tap in a row's right quarter, or a long press, opens that row's
 * command menu; other taps report the select command to the listener. Screen commands are kept in
 * mCommands, sorted by priority. The back-type command is held in mBACK, and in dialog mode it
 * labels the dialog's buttons.
 */
package javax.microedition.lcdui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import onyx.microedition.lcdui.ListEx;
import onyx.microedition.lcdui.ListItem;

public class List implements Displayable, Choice, ListEx {
    /**
     * Shared default for every list; setSelectCommand replaces it only for one instance.
     */
    public final static Command SELECT_COMMAND = new Command("Select", Command.SCREEN, 0);
    /**
     * Holds a MyListView or a MyExpandableListView; the constructor always sets it, so later code
     * uses it without null checks.
     */
    private ListView mList = null;
    /**
     * Becomes true once a dialog has taken mTitle as its custom title; from then on setTicker
     * forwards the ticker instead of building a new title.
     */
    private boolean mCustomTitle;
    /**
     * Once set, every item appended afterwards gets mOptions; removeCommand does not reset it.
     */
    private boolean mAtLeastOneItemCommand;
    private Form.Title mTitle;
    /**
     * Exactly one of the two adapters is non-null: the expandable one only when mType is EXPAND,
     * this one otherwise.
     */
    private ChoiceAdapter mListAdapter = null;
    private ExpandableChoiceAdapter mExpandableListAdapter = null;
    private Vector<Command> mCommands = new Vector<Command>();
    /**
     * Commands of the row whose menu is about to open; openMenu fills it before the context menu
     * builders read it.
     */
    private Vector<Command> mCurrentItemCommands = new Vector<Command>();
    private Command mSelectCommand = SELECT_COMMAND;
    /**
     * Last touched or set row, -1 until then; in expandable lists it may hold a row id instead of
     * an index.
     */
    private int mPosition = -1;
    /**
     * Last BACK, CANCEL or EXIT command added, starting as BACK_CMD; it is kept out of mCommands.
     */
    private Command mBACK = BACK_CMD;
    private String mTitleTxt;
    /**
     * Lets the dialog's onCreate call super.onCreate only on its first run.
     */
    private boolean mNewCreated  = true;
    private MyAlertDialog mDialog;
    private int mType;
    /**
     * Alias of the outer instance, used by the inner and anonymous classes when passing the list
     * to the listener.
     */
    private List This = this;
    /**
     * Container of the non-dialog list; it stays null in dialog mode, so isShown and getView
     * branch on mDialog.
     */
    private ViewGroup mView;

    public List(String title, int listType) {
        mTitleTxt = title;
        // 0x10: als Dialog anzeigen
        if ((listType & DIALOG) != 0) {
            mDialog = new MyAlertDialog(title);
        } else {
            // Without the dialog flag the list is placed inside a full-size vertical container
            // with a grey background.
            mView = new LinearLayout(MIDlet.getContext());
            ((LinearLayout) mView).setOrientation(LinearLayout.VERTICAL);
            mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
            mView.setPadding(0, 0, 0, 6);
            mView.setBackgroundColor(0xffdfdfdf);
            // Here mDialog is still null, so this only builds mTitle from mTitleTxt and leaves
            // mCustomTitle false.
            setTicker(null);
        }
        // Only the low four bits select the list type, so flag bits do not reach the type checks;
        // for example 0x15 & 0x000f gives 5.
        mType = listType & 0x000f;

        // 5: aufklappbare Liste
        if (EXPAND == mType) {
            MyExpandableListView expandableList = new MyExpandableListView(MIDlet
                    .getContext());
            mExpandableListAdapter = new ExpandableChoiceAdapter(MIDlet
                    .getContext(), expandableList);
            mExpandableListAdapter.setBackgroundColor(0xffdfdfdf);
            expandableList.setAdapter(mExpandableListAdapter);
            expandableList.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            expandableList.setItemsCanFocus(false);
            expandableList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // A null indicator removes the default expand arrow, leaving the group rows to draw
            // their own state.
            expandableList.setGroupIndicator(null);
            mList = expandableList;
        } else {
            mList = new MyListView(MIDlet.getContext());
            mListAdapter = new ChoiceAdapter(MIDlet.getContext(), mList);
            mListAdapter.setBackgroundColor(0xffdfdfdf);
            mList.setAdapter(mListAdapter);
            mList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
            mList.setItemsCanFocus(false);

            // Types with no case here keep the ListView's default choice mode.
            switch (mType) {
            case EXCLUSIVE:
                mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                break;
            case MULTIPLE:
                mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                break;
            case IMPLICIT:
                mList.setChoiceMode(ListView.CHOICE_MODE_NONE);
                break;
            }
        }
        mList.setBackgroundColor(0xffdfdfdf);
        mSelectCommand = SELECT_COMMAND;
        // The list goes into the layout container here; in dialog mode it becomes the dialog's
        // content view instead.
        if (mDialog == null) {
            // kein Alert
            setLabel(mView);
            mView.addView(mList);
            // The row commands of openMenu, in the Activity's context menu.
            mList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                // Runs each time the menu opens and reads mCurrentItemCommands at that moment, so
                // openMenu must fill it before calling showContextMenu.
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
                    for (final Command cmd : mCurrentItemCommands) {
                        menu.add(cmd).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                commandAction(cmd);
                                return true;
                            }
                        });
                    }
                }
            });
        } else {
            mDialog.setView(mList);
            // Reports mBACK, whose label initOptionButton puts on this button.
            mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, BACK_CMD,
                    new DialogInterface.OnClickListener() {
                        // Closes the dialog before reporting, so the listener can show another
                        // screen at once.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mDialog.close();
                            if (mCommandListener != null) {
                                mCommandListener.commandAction(mBACK, This);
                            }
                        }
                    });
            // The positive button acts on all of mCommands, ITEM commands included, while
            // initOptionButton labels it from the non-ITEM ones only.
            mDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    "Optionen",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // With no commands the button reports BACK_CMD itself, not a replaced
                            // mBACK.
                            if (mCommands.size() == 0) {
                                mDialog.close();
                                if (mCommandListener != null) {
                                    mCommandListener.commandAction(BACK_CMD, This);
                                }
                            } else if(mCommands.size() == 1) {

                                mDialog.close();
                                if (mCommandListener != null) {
                                    mCommandListener.commandAction(mCommands.lastElement(), This);
                                }
                            } else {
                                // With two or more commands the choice goes through the dialog's
                                // context menu, which the registration below makes possible.
                                mDialog.openContextMenu(This.mList);
                            }
                        }
                    });
            mDialog.registerForContextMenu(mList);
        }
    }

    /**
     * Does nothing here; it runs before the list is added to the container, so views that an
     * override adds to parent appear above the list.
     */
    public void setLabel(ViewGroup parent) {
    }

    /**
     * Pairs the two arrays by index, so imageElements must be at least as long as stringElements.
     */
    public List(String title, int listType, String[] stringElements,
            Image[] imageElements) {
        this(title, listType);
        for (int i = 0; i < stringElements.length; i++) {
            append(stringElements[i], imageElements[i]);
        }
    }

    public int append(String stringPart, Image imagePart) {
        return append(new ListItem(stringPart, imagePart));
    }

    /**
     * The mOptions flag lets the adapter mark the row as having item commands; the returned index
     * comes from the adapter.
     */
    public int append(ListItem item) {
        if (mAtLeastOneItemCommand) {
            item.mOptions = true;
        }
        if (mListAdapter != null) {
            return mListAdapter.append(item);
        } else if(mExpandableListAdapter != null){
            return mExpandableListAdapter.append(item);
        } else {
            mList.setBackgroundColor(0xffdfdfdf);
        }
        return 0;
    }

    public void delete(int elementNum) {
        if (mListAdapter != null) {
            mListAdapter.delete(elementNum);
        } else if(mExpandableListAdapter != null){
            mExpandableListAdapter.delete(elementNum);
        }
    }

    public void deleteAll() {
        if (mListAdapter != null) {
            mListAdapter.deleteAll();
        } else if(mExpandableListAdapter != null){
            mExpandableListAdapter.deleteAll();
        }
    }

    /**
     * A dialog list reports its dialog's visibility; a screen list reports its container's.
     */
    public boolean isShown() {
        return mDialog == null ? mView.isShown() : mDialog.isShowing();
    }

    public int getHeight() {
        return mList.getHeight();
    }

    public int getWidth() {
        return mList.getWidth();
    }

    /**
     * Fit policy and fonts are not supported: the getters return constants and the setters below
     * ignore their arguments.
     */
    public int getFitPolicy() {
        return -1;
    }

    public Font getFont(int elementNum) {
        return null;
    }

    /**
     * Reads the icon straight from the adapter's data, the top-level parent in expandable lists,
     * rather than from the drawn view.
     */
    public Image getImage(int elementNum) {
        return mListAdapter != null ? mListAdapter.objects.get(
                elementNum).mIcon :  mExpandableListAdapter != null ?
                        mExpandableListAdapter.mParents.get(elementNum).mIcon : null;
    }

    public void setImage(int elementNum, Image i) {
        if (mListAdapter != null) {
            mListAdapter.objects.get(elementNum).mIcon = i;
        } else
            if(mExpandableListAdapter != null){
            mExpandableListAdapter.mParents.get(elementNum).mIcon = i;
        }
    }

    /**
     * Returns -1 and leaves the array unfilled; multiple-choice state is read through isSelected
     * instead.
     */
    public int getSelectedFlags(boolean[] selectedArray_return) {
        return -1;
    }

    /**
     * Reports the last touched or set row, not the ListView's own checked state.
     */
    public int getSelectedIndex() {
        return mPosition;
    }

    public String getString(int elementNum) {
        return mListAdapter != null ? mListAdapter.objects.get(elementNum).mText
                : mExpandableListAdapter != null ? mExpandableListAdapter.getString(elementNum) : null;
    }

    public void insert(int elementNum, String stringPart, Image imagePart) {
        if (mListAdapter != null) {
            mListAdapter.insert(elementNum, stringPart, imagePart);
        } else
            if(mExpandableListAdapter != null){
                mExpandableListAdapter.insert(elementNum, stringPart, imagePart);
            }
    }

    /**
     * MULTIPLE lists read the mSelected flag that taps toggle; all other types only compare with
     * mPosition.
     */
    public boolean isSelected(int elementNum) {
        return mType == MULTIPLE ? This.mListAdapter.objects.get(elementNum).mSelected
                : mPosition == elementNum;
    }

    public void removeCommand(Command cmd) {
        // The dialog's buttons are relabelled only when a command was really removed.
        if (mCommands.remove(cmd) && mDialog != null) {
            mDialog.initOptionButton();
        }
    }

    /**
     * A duplicate, as judged by contains, is ignored. A BACK, CANCEL or EXIT command only replaces
     * mBACK. Any other command is inserted before the first one with a strictly higher priority
     * value, so equal priorities keep their add order: with priorities [1,3], adding 2 gives
     * [1,2,3] and adding 3 appends it.
     */
    public void addCommand(Command cmd) {
        if (cmd == null) {
            throw new NullPointerException();
        }
        if (mCommands.contains(cmd)) {
            return;
        }

        if (cmd.commandType == Command.BACK
                || cmd.commandType == Command.CANCEL
                || cmd.commandType == Command.EXIT) {
            mBACK = cmd;
        } else {
            boolean inserted = false;
            if (cmd.commandType == Command.ITEM) {
                mAtLeastOneItemCommand = true;
            }
            for (int i = 0; i < mCommands.size(); i++) {
                if (cmd.commandType == Command.ITEM) {
                    mAtLeastOneItemCommand = true;
                }
                if (cmd.getPriority() < mCommands.elementAt(i).getPriority()) {
                    mCommands.insertElementAt(cmd, i);
                    if (mDialog != null) {
                        mDialog.initOptionButton();
                    }
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                mCommands.addElement(cmd);

                if (mDialog != null) {
                    mDialog.initOptionButton();
                }
            }
        }
        // Redraws the list so row option markers can reflect a new ITEM command.
        mList.invalidate();
    }

    public void setCommandListener(CommandListener l) {
        mCommandListener = l;
    }

    public void setFitPolicy(int fitPolicy) {
    }

    public void setFont(int elementNum, Font font) {

    }

    public void setSelectCommand(Command command) {
        mSelectCommand = command;
    }

    public void setSelectedFlags(boolean[] selectedArray) {

    }

    /**
     * Records only a selection made while at most one command exists; deselecting changes nothing
     * but the redraw request.
     */
    public void setSelectedIndex(int elementNum, boolean selected) {
        if (selected && mCommands.size() <= 1) {
            mPosition = elementNum;
        }
        mList.postInvalidate();
    }

    /**
     * Once the dialog owns the title, only the ticker changes; otherwise a fresh title is built,
     * and a dialog list adopts it as its custom title.
     */
    public void setTicker(Ticker ticker) {
        if (mCustomTitle) {
            mTitle.setTicker(ticker);
        } else {
            if ((mTitle = new Form.Title(mTitleTxt)) != null) {
                if (mDialog != null) {
                    mDialog.setCustomTitle(mTitle);
                    mCustomTitle = true;
                }
            }
        }
    }

    /**
     * Always null; tickers are pushed into the title but not stored here.
     */
    public Ticker getTicker() {
        return null;
    }

    /**
     * Counts through the view's adapter rather than the adapter's own data.
     */
    public int size() {
        return mList.getCount();
    }

    /**
     * Only a dialog shows a changeable title; getTitle keeps returning the constructor's text.
     */
    public void setTitle(String s) {
        if (mDialog != null) {
            mDialog.setTitle(s);
        }
    }
    
    public String getTitle(){
        return mTitleTxt;
    }

    public void close() {
        if (mDialog != null) {
            mDialog.close();
        }
    }

    private class MyListView extends ListView {
        /**
         * X of the last touch in view coordinates; it is saved before super handles the event, so
         * the click handlers below can test which part of the row was hit.
         */
        int mX = 0;

        public MyListView(Context context) {
            super(context);
            // A long press records the row and opens its command menu from the ViewHolder stored
            // as the view's tag; it returns true so no click follows.
            super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent,
                        View view, int position, long id) {
                    mPosition = position;
                    ViewHolder holder = (view == null) ? null : (ViewHolder) view.getTag();
                    if(holder != null){
                        MyListView.this.openMenu(holder);
                    }
                    return true;
                }
            });
            super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Taps in the right quarter open the row menu. With a 400-pixel row, w becomes
                    // 300, so x 350 opens the menu and x 200 sends the select command.
                    if (mType == IMPLICIT) {
                        int w = view.getWidth();
                        w -= w / 4;
                        mPosition = position;
                        if (mX > w) {
                            ViewHolder holder = (view == null) ? null : (ViewHolder) view.getTag();
                            if(holder != null){
                                MyListView.this.openMenu(holder); 
                            }
                        } else {
                            mCommandListener.commandAction(mSelectCommand, This);
                        }
                    } else if (mType == MULTIPLE) {
                        // A tap toggles the item's own flag, and the refresh redraws its check
                        // state.
                        This.mListAdapter.objects.get(position).mSelected = !This.mListAdapter.objects
                                .get(position).mSelected;
                        mListAdapter.notifyDataSetChanged();
                    } else {
                        // Exclusive-type taps report the select command only when a listener is
                        // set.
                        if (mCommandListener != null) {
                            mPosition = position;
                            mCommandListener.commandAction(mSelectCommand, This);
                        }
                    }
                    // Runs after every branch, so mPosition always ends on the tapped row.
                    mPosition = position;
                }
            });
        }
        
        /**
         * Delegates to the outer list so the command lists of both list views come from one place.
         */
        public Vector<Command> getItemCommands(ViewHolder vh){
            return This.getItemCommands(vh);
        }
        
        public void openMenu(ViewHolder vh){
            This.openMenu(vh);
        }
        
        @Override
        public boolean onTouchEvent(
 MotionEvent event) {
            if (event != null)
                mX = (int) event.getX();
            return super.onTouchEvent(event);
        }
    }

    private class MyExpandableListView extends ExpandableListView {
        /**
         * Same role as in MyListView: the last touch x, read by the group and child click
         * handlers.
         */
        int mX = 0;

        public MyExpandableListView(Context context) {
            super(context);
            super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
                public boolean onItemLongClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                    ViewHolder holder = (view == null) ? null : (ViewHolder) view.getTag();
                    if(holder != null){
                        // A holder id of -1 means the row has none, and then mPosition keeps its
                        // earlier value.
                        if(holder.mId != -1){
                            mPosition = holder.mId;
                        }
                        MyExpandableListView.this.openMenu(holder);
                    }
                    return true;
                }
            });
            super.setOnGroupClickListener(new OnGroupClickListener() {
                public boolean onGroupClick(ExpandableListView parent, View view,
                        int groupPosition, long id) {
                    // Prefers the row id over the group index whenever the adapter supplies one.
                    mPosition = (id == -1) ? groupPosition : (int) id;
                    if (mType == EXPAND) {
                        int w = view.getWidth();
                        w -= w / 4;
                        if (mX > w) {
                            ViewHolder holder = (view == null) ? null : (ViewHolder) view.getTag();
                            if(holder != null){
                                MyExpandableListView.this.openMenu(holder);
                            }
                            // Returning true consumes the click, so the group neither expands nor
                            // collapses.
                            return true;
                        } else if (mExpandableListAdapter.getGroupCount() > groupPosition) {
                            DataHolder dh = (DataHolder) mExpandableListAdapter.getGroup(groupPosition);
                            // A group without children acts like a plain row and reports the
                            // select command; groups with children fall through to false, so the
                            // view toggles them.
                            if (dh.mChilds == null) {
                                mCommandListener.commandAction(mSelectCommand, This);
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });

            super.setOnChildClickListener(new OnChildClickListener() {
                public boolean onChildClick(ExpandableListView parent, View view,
                        int groupPosition, int childPosition, long id) {
                    // Children store their id, or their index within the group, so mPosition alone
                    // does not identify the group.
                    mPosition = (id == -1) ? childPosition:  (int) id;
                    if (mType == EXPAND) {
                        int w = view.getWidth();
                        w -= w / 4;
                        if (mX > w) {
                            ViewHolder holder = (view == null) ? null : (ViewHolder) view.getTag();
                            if(holder != null){
                                MyExpandableListView.this.openMenu(holder);
                            }
                        } else {
                            mCommandListener.commandAction(mSelectCommand, This);
                        }
                    }
                    // Always returns false, so the view's default child-click handling still runs.
                    return false;
                }
            });
        }
        
        public Vector<Command> getItemCommands(ViewHolder vh){
            return This.getItemCommands(vh);
        }
        
        public void openMenu(ViewHolder vh){
            This.openMenu(vh);
        }
        
        public boolean onTouchEvent(android.view.MotionEvent event) {
            if (event != null)
                mX = (int) event.getX();
            return super.onTouchEvent(event);
        }
    }

    /**
     * Builds a new vector each call: the list-wide ITEM commands first, then any commands attached
     * to the row's DataHolder.
     */
    public Vector<Command> getItemCommands(ViewHolder vh){
        Vector <Command> ret = getCommandsOfType(Command.ITEM);
        if(vh != null){
            if(vh.mDataHolder != null){
                if(vh.mDataHolder.mCommands != null){
                    for(Command cmd:vh.mDataHolder.mCommands){
                        ret.addElement(cmd);
                    }
                }
            }
        }
        return ret;
    }
    
    private Vector<Command> getNonItemCommands(){
        Vector <Command> ret = new Vector<Command>();
        for(Command cmd: mCommands){
            if(cmd.commandType != Command.ITEM){
                ret.addElement(cmd);
            }
        }
        return ret;
    }

    /**
     * Keeps the order of mCommands, which is sorted by priority.
     */
    public Vector<Command> getCommandsOfType(int type){
        Vector <Command> ret = new Vector<Command>();
        for(Command cmd: mCommands){
            if(cmd.commandType == type){
                ret.addElement(cmd);
            }
        }
        return ret;
    }
    
    /**
     * A row with no commands gets the select command instead of an empty menu. Otherwise the
     * dialog or the list view opens the menu, and the menu builders read mCurrentItemCommands set
     * here.
     */
    public void openMenu(ViewHolder vh){
        mCurrentItemCommands = getItemCommands(vh);
        if (mCurrentItemCommands.size() >0) {
            if (mDialog != null) {
                mDialog.openContextMenu(This.mList);
            } else {
                mList.showContextMenu();
            }
        } else {
            if(mCommandListener!=null){
                mCommandListener.commandAction(mSelectCommand, This);
            }
        }
    }

    /**
     * The commands of this list (ITEM ones included) and their dispatch to the listener: the
     * Activity's options menu of a non-dialog list.
     */
    public Vector<Command> getCommands() {
        return mCommands;
    }

    /**
     * Used by the row menu items built in the constructor to report the chosen command with this
     * list as the displayable.
     */
    public void commandAction(Command c) {
        mCommandListener.commandAction(c, This);
    }

    /** The Back key on a non-dialog list: its back command, to the listener. */
    public void back() {
        commandAction(mBACK);
    }

    /**
     * The default listener only reads the selected index, so commands have no visible effect until
     * setCommandListener installs a real one.
     */
    private CommandListener mCommandListener = new CommandListener() {
        public void commandAction(Command command, Displayable displayable) {
            ((List) displayable).getSelectedIndex();
        }
    };

    /**
     * Draws its text rotated a quarter turn. The rotation direction follows the vertical gravity
     * present at construction.
     */
    public class VerticalTextView extends TextView {
        final boolean topDown;

        public VerticalTextView(Context context) {
            super(context);

            int gravity = getGravity();
            // Bottom gravity is turned into top gravity and flips the rotation direction, because
            // after rotating, the top of the text frame faces the other edge.
            if (Gravity.isVertical(gravity)
                    && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
                        | Gravity.TOP);
                topDown = false;
            } else
                topDown = true;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measures with width and height swapped and then swaps the result back, so the text's
            // line length becomes the view's height.
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        }

        @Override
        protected void onDraw(android.graphics.Canvas canvas) {
            TextPaint textPaint = getPaint();
            textPaint.setColor(getCurrentTextColor());
            textPaint.drawableState = getDrawableState();

            canvas.save();

            // Top-down text is rotated 90 degrees about the right edge; the other direction is
            // rotated -90 degrees about the bottom edge.
            if (topDown) {
                canvas.translate(getWidth(), 0);
                canvas.rotate(90);
            } else {
                canvas.translate(0, getHeight());
                canvas.rotate(-90);
            }

            // The padding offset is applied after rotating, so it lies along the text's own axes.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

            getLayout().draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Reads and writes the outer list's fields (mTitle, mCustomTitle, mCommands, mPosition), so it
     * only works as part of its List.
     */
    private class MyAlertDialog extends android.app.AlertDialog {
        public MyAlertDialog(String title) {
            super(MIDlet.getContext());
            setInverseBackgroundForced(true);
            setIcon(0);
            // The title text comes from mTitleTxt, which the outer constructor has already set;
            // the title parameter is not read.
            mTitle = new Form.Title(mTitleTxt);
            setCustomTitle(mTitle);
            mCustomTitle = true;
            // With mCustomTitle now true, this only clears the ticker on the new title.
            setTicker(null);
            setCancelable(true);
        }

        /**
         * getButton returns null until the dialog's views exist, which is why initOptionButton
         * checks for it and runs again here on every onCreate.
         */
        protected void onCreate(Bundle savedState) {
            if (mNewCreated) {
                mNewCreated = false;
                super.onCreate(savedState);
            }
            initOptionButton();
        }

        /**
         * When the dialog regains focus with several commands, the old selection is dropped so a
         * stale row is not reported.
         */
        public void onWindowFocusChanged(boolean hasFocus) {
            if (hasFocus && mCommands.size() > 1) {
                mPosition = -1;
            }
        }

        /**
         * Reports mBACK first, then lets the default key handling run.
         */
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && mCommandListener != null) {
                mCommandListener.commandAction(mBACK, This);
            }
            return super.onKeyDown(keyCode, event);
        }

        /**
         * Counts only non-ITEM commands. With [ITEM a, SCREEN b] the count is 1 and the button
         * shows b. With none the button is hidden; with two or more it opens the options menu.
         * Commands serve directly as button and menu text.
         */
        private void initOptionButton() {
            Button button = getButton(BUTTON_POSITIVE);
            if (button != null) {
                int count = 0;
                Command single = null;
                for (Command cmd:mCommands) {
                    if (cmd.commandType != Command.ITEM ) {
                        ++count;
                        single = cmd;
                    }
                }

                if (count == 0) {
                    button.setText("");
                    button.setVisibility(View.INVISIBLE);
                } else if (count ==1) {
                    button.setText(single);
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setText("Optionen");
                    button.setVisibility(View.VISIBLE);
                }
                getButton(BUTTON_NEGATIVE).setText(mBACK);
            }
        }

        /**
         * The only path that really dismisses: it clears the ticker and then calls the base
         * dismiss.
         */
        public void close() {
            if (mTitle != null) {
                mTitle.setTicker(null);
            }
            super.dismiss();
        }

        /**
         * While commands exist, dismiss requests are ignored and the dialog stays open; the list's
         * own close still works.
         */
        public void dismiss() {
            if (mCommands.size() == 0) {
                close();
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, android.view.View v,
                ContextMenu.ContextMenuInfo menuInfo) {
            menu.setHeaderTitle("Optionen");
            // Pending item commands take precedence; otherwise all non-ITEM commands are listed.
            // Menu ids are vector indices.
            Vector<Command> commands = (mCurrentItemCommands != null && mCurrentItemCommands.size() >0)
                     ? mCurrentItemCommands: getNonItemCommands();
            for (int i = 0; i < commands.size(); i++) {
                Command cmd = commands.elementAt(i);
                // The Command itself is the item title, which lets onMenuItemSelected recover it.
                menu.add(0, i, 0, cmd);
            }
            // Cleared so the next menu falls back to non-ITEM commands.
            mCurrentItemCommands = null;
            // The back entry has a plain String title, so onMenuItemSelected sends no command for
            // it.
            menu.add(0, 0, 0, BACK_CMD.getLabel());
            super.onCreateContextMenu(menu, v, menuInfo);
        }

        @Override
        public boolean onContextItemSelected(
                MenuItem item) {
            // Consumes the selection here; commands are dispatched from onMenuItemSelected.
            return true;
        }

        @Override
        public boolean onMenuItemSelected(int featureId,
                MenuItem item) {
            CharSequence title = item.getTitle();
            if (title instanceof Command) {
                mCommandListener.commandAction((Command) title, This);
            }
            return true;
        }
    }

    @Override
    public int getItemIdByItemName(String itemName) {
        return mListAdapter != null ? indexOfText(itemName)
                : mExpandableListAdapter != null ? mExpandableListAdapter
                        .getId(itemName) : -1;
    }

    private int indexOfText(String itemName) {
        for (int i = 0; i < mListAdapter.objects.size(); i++) {
            String text = mListAdapter.objects.get(i).mText;
            if (text != null && text.equals(itemName)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void set(int elementNum, String stringPart, Image imagePart) {
        if (mListAdapter != null) {
            mListAdapter.set(elementNum, stringPart, imagePart);
        } else
            if(mExpandableListAdapter != null){
                mExpandableListAdapter.set(elementNum, stringPart, imagePart);
            }
    }

    @Override
    public void sizeChanged(int w, int h) {
    }

    @Override
    public Object getView() {
        return mDialog != null ? mDialog : mView;
    }

    @Override
    public Object getContentView() {
        return mList;
    }

    @Override
    public boolean isFlipp() {
        return mDialog == null;
    }
}
