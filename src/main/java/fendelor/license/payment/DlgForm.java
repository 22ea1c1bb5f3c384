/*
 * Shows a form with OK and Cancel commands that collects input from its items into a shared hash
 * table and reports the outcome to a callback. show stores the callback and hash, runs the
 * pre-actions, remembers the current screen and makes this form current. On OK every item that
 * implements IDlgItem writes its value under the key "formId.itemId", the post-actions run, the
 * previous screen comes back and FINISHED_OK is reported. Any other command restores the previous
 * screen and reports FINISHED_ERR with a null hash. The nested item types check their own input by
 * throwing from getValue.
 */
package fendelor.license.payment;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import fendelor.gui.GuiMaster;
import fendelor.util.Log;
import fendelor.util.MyHashtable;
import fendelor.util.StringHelper;

public class DlgForm extends Form implements IDialog, CommandListener {
    /**
     * Set by show; while it is null, sendFinish does nothing.
     */
    private IDialogFinished mFinishedCb;

    /**
     * Vectors of DlgActionBase filled by whoever builds the dialog; a null vector means no
     * actions.
     */
    public Vector mPreActions;
    public Vector mPostActions;
    public String mId;
    private Displayable mPrevDisplayAble;

    /**
     * Hash passed to show; actions share it, and OK fills it with item values; when it is null, OK
     * writes into a fresh table instead.
     */
    protected MyHashtable mResultHash;

    private Command mOkCommand = new Command("Ok", Command.OK, 1);
    private Command mCancelCommand = new Command("Abbrechen", Command.CANCEL, 2);
    public DlgForm(String id, String sTitle) {
        super(sTitle);
        // Clears any ticker here; subclasses set their own after this constructor.
        setTicker(null);
        mId = id;

        addCommand(mOkCommand);
        addCommand(mCancelCommand);
        setCommandListener(this);
    }
    /**
     * Pre-actions run before the current screen is recorded and replaced, so hide returns to the
     * screen that was current before this form appeared.
     */
    public void show(IDialogFinished finishedCallback, MyHashtable hash) {
        mFinishedCb = finishedCallback;
        mResultHash = hash;

        executeActions(mPreActions);

        mPrevDisplayAble = GuiMaster.getInstance().mDefaultDisplay.getCurrent();
        GuiMaster.getInstance().mDefaultDisplay.setCurrent(this);
    }
    /**
     * Does nothing if show never ran, because no previous screen was recorded.
     */
    public void hide() {
        if (null != mPrevDisplayAble)
            GuiMaster.getInstance().mDefaultDisplay.setCurrent(mPrevDisplayAble);
    }
    /**
     * Empty hook; subclasses that expect follow-up data override it.
     */
    public void onMoreData(MyHashtable props) {
    }
    
    /**
     * Linear scan in form order that skips items not implementing IDlgItem; returns the first item
     * with a matching ID, or null.
     */
    public IDlgItem findDlgItem(String id) {
        int count = this.size();
        for (int i=0; i<count; ++i) {
            Item item = this.get(i);
            if (item instanceof IDlgItem) {
                IDlgItem ditem = (IDlgItem)item;
                if (ditem.getID().equals(id))
                    return ditem;
            }
        }
        return null;
    }
    
    protected void sendFinish(int finished_state, MyHashtable hash) {
        if (null != mFinishedCb)
            mFinishedCb.onDialogFinished(finished_state, hash);
    }
    /**
     * Each action gets this dialog and the current hash before it runs, in vector order; an
     * exception stops the remaining actions and reaches the caller.
     */
    private void executeActions(Vector actions) {
        if (null != actions) {
            for (int i=0, count=actions.size(); i<count; ++i) {
                DlgActionBase action = (DlgActionBase)actions.elementAt(i);
                action.mDlg = this;
                action.mHash = mResultHash;
                action.run();
            }
        }
    }

    /**
     * Every command other than the OK command is handled as a cancel.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == mOkCommand) {
            MyHashtable result = mResultHash;
            if (null == result)
                result = new MyHashtable();
            // getValue throws to reject input; the error is then logged without hide or callback,
            // so the form stays up. Items read before the failure have already written their
            // values into the hash.
            try {
                for (int i=0, count=this.size(); i<count; ++i) {
                    Item item = this.get(i);
                    if (item instanceof IDlgItem) {
                        IDlgItem dlgItem = (IDlgItem)item;
                        String value = dlgItem.getValue();
                        // For example, a form with ID "pay" and an item "email" stores its value
                        // under "pay.email".
                        result.put(mId + "." + dlgItem.getID(), value);
                    }
                }
                // Hide and the OK callback happen only after all post-actions succeed; a failing
                // action is logged and the form stays shown.
                try {
                    executeActions(mPostActions);
                    hide();
                    sendFinish(IDialogFinished.FINISHED_OK, result);
                } catch (Exception e) {
                    Log.logError("0164 Fehler beim Lizenz beziehen!", e);
                }
            } catch (Exception e) {
                Log.logError("0167 Fehlerhafte Eingabe!", e);
            }
        } else {
            hide();
            sendFinish(IDialogFinished.FINISHED_ERR, null);
        }
    }
    /**
        ############################################# helper ###############################################
     */
    interface IDlgItem {
        /**
         * Key part that getValue results are stored under.
         */
        public abstract String getID();
        /**
         * Throws an Exception whose message describes the problem when the current input is not
         * acceptable.
         */
        public abstract String getValue() throws Exception;
    }
    /**
     * Describes one entry of a DlgChoice; it is not an Item, so the form's own scans never see it.
     */
    static class DlgChoiceOption implements IDlgItem {
        public String mId;
        public String mText;
        /**
         * Entries marked this way stay visible but getValue never reports them.
         */
        public boolean mNotAllowed;
        /**
         * Index of the entry inside the ChoiceGroup, set by DlgChoice.append.
         */
        int mItemIdx;
        public DlgChoiceOption(String id, String text, boolean not_allowed) {
            mId = id;
            mText = text;
            mNotAllowed = not_allowed;
        }
        public String getID() {
            return mId;
        }
        public String getValue() throws Exception {
            return null;
        }
    }
    /**
     * Keeps each option next to its displayed string so that selected indices can be mapped back
     * to option IDs.
     */
    static class DlgChoice extends ChoiceGroup implements IDlgItem {
        public String mId;
        private String mLabel;
        private String mShortLabel;
        private Vector mItems = new Vector();
        public DlgChoice(String id, String label, int type, String short_label) {
            super(label, type);
            mId = id;
            mLabel = label;
            mShortLabel = short_label;
        }
        /**
         * Stores the index returned by ChoiceGroup.append in the option, which lets getValue test
         * its selection later.
         */
        public int append(DlgChoiceOption item) {
            item.mItemIdx = append(item.mText, null);
            mItems.addElement(item);
            return item.mItemIdx;
        }
        public String getID() {
            return mId;
        }
        /**
         * Joins the IDs of the selected allowed options with "@" in the order they were appended;
         * selecting "a" and "c" gives "a@c", and selecting nothing gives null.
         */
        public String getValue() throws Exception {
            String result = null;
            for (int i=0, count=mItems.size(); i<count; ++i) {
                DlgChoiceOption option  = (DlgChoiceOption)mItems.elementAt(i);
                if (option.mNotAllowed)
                    continue; // only allowed entries are selectable ;-)
                if (isSelected(option.mItemIdx)) {
                    if (null == result)
                        result = option.mId;
                    else
                        result += "@" + option.mId;
                }
            }
            if (null == result)
                StringHelper.replaceVariables("0168 Bitte w\u00e4hle f\u00fcr \"@\" einen Wert aus!", new String[]{mShortLabel});
            return result;
        }
    }
    /**
     * Text input limited to 256 characters with the EMAILADDR constraint.
     */
    static class DlgTextField extends TextField implements IDlgItem {
        public String mId;
        private String mLabel;
        private String mShortLabel;
        public String mExpectedValue;
        public DlgTextField(String id, String label, String text, String expectedValue, String short_label) {
            super(label, text, 256, TextField.EMAILADDR);
            mId = id;
            mLabel = label;
            mShortLabel = short_label;
            mExpectedValue = expectedValue;
        }
        public String getID() {
            return mId;
        }
        /**
         * A null or empty expected value accepts anything, "*" demands non-empty input, and any
         * other value must match exactly; an expected "yes" rejects "Yes" because equals is
         * case-sensitive.
         */
        public String getValue() throws Exception {
            String val = getString();
            if (null != mExpectedValue && mExpectedValue.length() > 0) {
                if (mExpectedValue.equals("*")) {
                    if (val.length() == 0)
                        throw new Exception("Bitte gib f\u00fcr \"" + mShortLabel + "\" einen Wert ein!");
                } else if (!mExpectedValue.equals(val)) {
                    throw new Exception("Der eingegebene Wert \"" + val + "\" f\u00fcr \"" + mShortLabel + "\" stimmt nicht mit dem erwarteten Wert \"" + mExpectedValue + "\" \u00fcberein!");
                }
            }
            return val;
        }
    }
}
