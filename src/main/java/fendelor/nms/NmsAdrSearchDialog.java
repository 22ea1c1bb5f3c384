/*
 * Shows the device's PIM address list as a checkbox-style list, paged in windows of at most
 * VIEW_SIZE entries, and gathers the entries the user ticks into a vector that the caller reads
 * through getSelectedAdr. One shared instance is reused: create resets the page, the pending
 * search offset and the selection, and showDisplayable reloads the addresses through
 * runSearchNext. runSearchNext can jump to the first name matching text typed in the inner search
 * form. Every command first copies the ticked rows of the visible page into the selection, so
 * choices survive paging and searching.
 */
package fendelor.nms;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import onyx.microedition.lcdui.ListItem;
import onyx.microedition.lcdui.RichList;

import fendelor.gui.AlertBox;
import fendelor.gui.GuiMaster;
import fendelor.gui.Viewable;
import fendelor.util.Icons;
import fendelor.util.Log;

public class NmsAdrSearchDialog extends RichList implements CommandListener, Runnable {

    private static final int RUN_APPEND_NEXT = 1;
    private static final int RUN_SEARCH_NEXT = 2;
    private static final int VIEW_SIZE = 1000;
    private static final Command mBackCommand = GuiMaster.BACK_CMD;
    private static final Command mSearchAddressCommand = new Command("Suche Adresse", Command.ITEM, 3);
    private static final Command CMD_NEXT = new Command("Vorblättern", Command.SCREEN, 1);
    private static final Command CMD_PREVIOUS = new Command("Zurückblättern", Command.SCREEN, 1);
    private static NmsAdrSearchDialog This = null;
    /**
     * Addresses ticked so far, without duplicates; each create call replaces it with an empty
     * vector.
     */
    private Vector mSelAdrList;
    /**
     * mAdrList holds the loaded addresses, mBegin and mEnd bound the half-open range on screen,
     * and mSearch is the index of a pending search hit, or zero when none is pending.
     */
    private Vector mAdrList;
    private int mBegin;
    private int mEnd;
    private int mSearch;
    private String mSearchStr;
    private long mDelay;
    private int mRun;

    public static void initStatic() {
        This = null;
    }
    private Viewable mPreView;
    private NMS.Adr[] mSelAdr;

    /**
     * Reuses or builds the shared dialog, ties it to the view to return to and resets selection
     * and paging; the addresses themselves are loaded only when the dialog is shown.
     */
    public static NmsAdrSearchDialog create(Viewable prev) {
        if (This == null) {
            This = new NmsAdrSearchDialog();
        }
        This.mPreView = prev;
        This.mPreView.setOwner(This);
        This.mSelAdrList = new Vector();
        This.mBegin = 0;
        This.mSearch = 0;
        return This;
    }

    private NmsAdrSearchDialog() {
        super("Adressen", 2);

        this.setTicker(null);
        This = this;
        this.addCommand(mBackCommand);
        this.addCommand(mSearchAddressCommand);
        this.setCommandListener(this);
    }

    public Vector getSelectedAdr() {
        return mSelAdrList;
    }

    public void commandAction(Command c, Displayable d) {
        NMS.stopPIMLoading();
        if (NMS.hasPIMList() && mAdrList != null) {
            // remember the addresses selected on the current page
            int size = mAdrList.size();
            int j = 0;
            // j counts rows on screen while i indexes mAdrList, because the page starts at mBegin.
            for (int i = mBegin; i < mEnd; i++) {
                if (isSelected(j)) {
                    if (i < size) {
                        Object e = mAdrList.elementAt(i);
                        // contains compares with equals, so revisiting a page does not add the
                        // same address twice.
                        if (!mSelAdrList.contains(e)) {
                            mSelAdrList.addElement(e);
                        }
                    }
                }
                j++;
            }
        }
        if (c == mSearchAddressCommand) {
            GuiMaster.getDefaultDisplay().setCurrent(new SearchInputDialog());
        } else if (c == CMD_NEXT) {
            appendNext();
        } else if (c == CMD_PREVIOUS) {
            appendPrevious();
        } else {
            // Fallback if command not known:
            // go back to predecessor view
            mPreView.hide();
        }
    }

    public void showDisplayable() {
        this.show(true, 0);
    }

    /**
     * Example with 2500 entries, starting from mBegin = mEnd = 0: pages go 0-1000, 1000-2000, then
     * 2000-3000 clamped to 2500, after which Next is removed. A pending hit at 500 shows 500-1000;
     * a hit at 1500 shows 1500-2500.
     */
    private void appendNext() {
        int end = mAdrList.size();
        if (mEnd < end) {
            deleteAll();
            if (mSearch > 0) {
                mBegin = mSearch;
                if (mBegin <= VIEW_SIZE) {
                    mEnd = VIEW_SIZE;
                } else {
                    mEnd = mBegin + VIEW_SIZE;
                }
                mSearch = 0;
            } else {
                if (end <= VIEW_SIZE) {
                    mEnd = VIEW_SIZE;
                } else {
                    mBegin = mEnd;
                    mEnd += VIEW_SIZE;
                }
            }
            if (mEnd > end) {
                mEnd = end;
            }
            // Previous and Next are offered only when rows exist before mBegin or after mEnd.
            if (mBegin > 0) {
                this.addCommand(CMD_PREVIOUS);
            } else {
                this.removeCommand(CMD_PREVIOUS);
            }
            for (int i = mBegin; i < mEnd; i++) {
                NMS.Adr a = (NMS.Adr) mAdrList.elementAt(i);
                this.appendEx(new ListItem(a.mName, Icons.getIcon("dot.png"), a.mAdr));
            }
            if (mEnd < end) {
                this.addCommand(CMD_NEXT);
            } else {
                this.removeCommand(CMD_NEXT);
            }
            GuiMaster.getDefaultDisplay().setCurrent(this);
        }
    }

    /**
     * Steps one window back and clamps at zero: mBegin 2000 gives 1000-2000, and a page that
     * started at a hit such as 500 gives 0-500.
     */
    private void appendPrevious() {
        if (mBegin > 0) {
            deleteAll();
            mEnd = mBegin;
            mBegin -= VIEW_SIZE;
            if (mBegin < 0) {
                mBegin = 0;
            }
            if (mBegin > 0) {
                this.addCommand(CMD_PREVIOUS);
            } else {
                this.removeCommand(CMD_PREVIOUS);
            }
            for (int i = mBegin; i < mEnd; i++) {
                NMS.Adr a = (NMS.Adr) mAdrList.elementAt(i);
                this.appendEx(new ListItem(a.mName, Icons.getIcon("dot.png"), a.mAdr));
            }
            if (mEnd < mAdrList.size()) {
                this.addCommand(CMD_NEXT);
            } else {
                this.removeCommand(CMD_NEXT);
            }
            GuiMaster.getDefaultDisplay().setCurrent(this);
        }
    }

    /**
     * mRun is cleared before dispatch, so a repeated run call does nothing.
     */
    public void run() {
        int r = mRun;
        mRun = 0;
        switch (r) {
            case RUN_SEARCH_NEXT:
                runSearchNext();
                break;
            default:
                break;
        }
    }

    private void searchNext() {
        mRun = RUN_SEARCH_NEXT;
        runSearchNext();
    }

    /**
     * Reloads the list and, when search text is set, counts entries until the first name whose
     * lowercase form starts with it. A null list hides the dialog through the previous view, and
     * load exceptions are only logged.
     */
    public void runSearchNext() {
        try {
            boolean first;
            mAdrList = NMS.loadPIMAdrList();
            mSearch = 0;
            mBegin = 0;
            if (mAdrList != null) {
                first = mSearchStr != null && mSearchStr.length() != 0;
                if (first) {
                    // find the index of the first name starting with the search text
                    Enumeration en = mAdrList.elements();
                    while (en.hasMoreElements()) {
                        NMS.Adr adr = (NMS.Adr) en.nextElement();
                        if ((adr.mName != null) && (adr.mName.toLowerCase().startsWith(mSearchStr))) {
                            break;
                        }
                        mSearch++;
                    }
                    mSearchStr = null;
                }
                // mSearch equals the list size when no name matches or the list is empty.
                if (mAdrList.size() == mSearch) {
                    AlertBox.showInfo("Kontaktsuche", "Kein Kontakt gefunden!");
                } else {
                    // With mEnd equal to mBegin (zero), appendNext's range check passes and it
                    // starts the first page at zero; a hit at index 0 leaves mSearch zero and is
                    // shown the same way.
                    mEnd = mBegin;
                    appendNext();
                }
            } else {
                NmsAdrSearchDialog.This.setTicker(null);
                mPreView.hide();
            }

        } catch (Exception ex) {
            Log.logErrorNoUi("can't load PIM", ex);
        }
    }

    private void cleanUp() {
        this.deleteAll();
    }

    private void show(boolean update, int delay) {
        if (update) {
            searchNext();
        } else {
            GuiMaster.getDefaultDisplay().setCurrent(this);
        }
    }

    /**
     * Search text form; any of its commands, back included, starts the search.
     */
    class SearchInputDialog extends Form implements CommandListener {

        private TextField mAddressSearchField;

        public SearchInputDialog() {
            super("Suche");
            setTicker(null);
            addCommand(mBackCommand);
            setCommandListener(this);
            mAddressSearchField = new TextField("Adressensuche:", "", 32, TextField.EMAILADDR);
            append(mAddressSearchField);
        }

        public void commandAction(Command c, Displayable d) {
            // Trimmed and lowercased to match the lowercased names in runSearchNext; an empty
            // string turns the search off, so the list opens at its start.
            This.mSearchStr = mAddressSearchField.getString().trim().toLowerCase();
            This.show(true, 0);
        }
    }
}
