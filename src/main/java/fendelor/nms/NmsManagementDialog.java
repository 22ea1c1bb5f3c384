/*
 * Lists stored NMS messages and templates and routes commands to the send dialog, a map chooser or
 * deletion, while subclasses supply map opening, hiding and the currently opened map. show loads
 * messages of a given type in a background UITask and rebuilds the rows in the same order as
 * mNmsList, so a row index doubles as an array index. Callbacks handed to the send dialog and the
 * map chooser come back here through the static This, which the constructor sets. While
 * showProgress has locked the UI, every command except Back is ignored.
 */
package fendelor.nms;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import onyx.microedition.lcdui.ListItem;
import onyx.microedition.lcdui.RichList;

import fendelor.gui.GuiMaster;
import fendelor.gui.Viewable;
import fendelor.location.Coordinate;
import fendelor.location.ILocationListener;
import fendelor.map.MapDescriptorBase;
import fendelor.map.MapList;
import fendelor.util.Executor;
import fendelor.util.Icons;
import fendelor.util.Log;
import fendelor.util.UITask;

public abstract class NmsManagementDialog extends RichList implements CommandListener {

    private static final Command mShowCommand = new Command("Karte zeigen", Command.OK, 2);
    private static final Command mBackCommand = GuiMaster.BACK_CMD;
    private static final Command mSelCommand = new Command("Öffnen", Command.ITEM, 10);
    private static final Command mNewCommand = new Command("Neue Vorlage", Command.SCREEN, 11);
    private static final Command mDelCommand = new Command("Löschen", Command.ITEM, 14);
    private static final Command mDelAllCommand = new Command("Alle löschen", Command.SCREEN, 15);
    /**
     * Last constructed instance; getInstance and the callback objects reach the dialog through it.
     */
    private static NmsManagementDialog This = null;
    private NMS[] mNmsList;
    private Coordinate mCurrentPoint;
    /**
     * Send dialog given to show; it is used once, for the next template opened, and then cleared.
     */
    private NmsSendDialog mNmsSendDialog;
    protected ILocationListener mGpsInfoListener;
    /**
     * Set by showProgress and cleared whenever a show call puts the list back on screen, so
     * commands are not applied to the waiting placeholder row.
     */
    private boolean lockUI = false;

    public static void initStatic() {
        This = null;
    }

    public static NmsManagementDialog getInstance() {
        return This;
    }

    public NmsManagementDialog() throws Exception {
        super("NMS", 3);

        this.setTicker(null);
        NmsManagementDialog.This = this;
        this.setCommandListener(this);

        this.addCommand(mBackCommand);
        this.addCommand(mSelCommand);
        this.addCommand(mShowCommand);
        this.addCommand(mNewCommand);
        this.addCommand(mDelCommand);
        this.addCommand(mDelAllCommand);
    }

    public void show(final int type, final boolean load) {
        show(type, load, null);
    }

    /**
     * A positive type clears the rows and reloads: init runs in the executor, and show then fills
     * the rows, unlocks and displays. A type of zero or less only redisplays the current rows and
     * unlocks, which is used after the list was edited in place.
     */
    public void show(final int type, final boolean load, NmsSendDialog d) {

        if (type > 0) {
            this.deleteAll();

            mNmsSendDialog = d;
            Executor.exec(new UITask() {

                public void init() throws Exception {
                    // With load false the previous mNmsList is kept; a null or empty result is
                    // replaced by a single default entry, so the list never shows empty.
                    if (load) {
                        mNmsList = NMS.load(type);
                    }
                    if (mNmsList == null || mNmsList.length == 0) {
                        mNmsList = new NMS[]{new NMS(257, "ape@map", "", "Meine erste NMS!", null)};
                    }
                }

                public void show() {
                    if (mErr == null) {
                        for (int i = 0; i < mNmsList.length; i++) {
                            Image image;
                            // Templates get an icon by their emergency flag, other messages by
                            // whether they were viewed.
                            if (mNmsList[i].isTemplate()) {
                                if (mNmsList[i].isEmergency()) {
                                    image = Icons.getDialogIcon("a_tenms.png");
                                } else {
                                    image = Icons.getDialogIcon("a_tnms.png");
                                }
                            } else if (mNmsList[i].isViewed()) {
                                image = Icons.getDialogIcon("ae_nms.png");
                            } else {
                                image = Icons.getDialogIcon("a_nms.png");
                            }

                            String info = mNmsList[i].getDate();
                            if (info.length() > 0) {
                                info = " " + formatInfoDat(info);
                            }

                            // The name is shown when set, otherwise the address, followed by the
                            // formatted date when getDate is not empty.
                            String s = (mNmsList[i].mName != null) ? mNmsList[i].mName : mNmsList[i].mAddress;
                            appendEx(new ListItem(s + info, image));
                        }
                        if (size() > 1) {
                            setSelectedIndex(0, true);
                        }

                        // The flag is cleared before the second task starts so the PIM load is
                        // attempted once; the list is reloaded only if that load returned a list
                        // and this dialog is still the current screen, so a user who moved on is
                        // not pulled back.
                        if (!NMS.hasPIMList() && NMS.mNewPimNms) {
                            NMS.mNewPimNms = false;
                            Executor.exec(new UITask() {
                                boolean loaded = false;

                                public void init() throws Exception {
                                    loaded = NMS.loadPIMAdrList() != null;
                                }

                                public void show() {
                                    if (mErr == null) {
                                        if (loaded && GuiMaster.getDefaultDisplay().getCurrent() == This) {
                                            This.show(36863, true);
                                        }
                                    } else {
                                        Log.logError("0077 Konnte NMS store nicht öffnen", mErr);
                                    }
                                }
                            }, 101);
                        }
                        lockUI = false;
                        GuiMaster.getDefaultDisplay().setCurrent(This);
                    } else {
                        lockUI = false;
                        GuiMaster.getDefaultDisplay().setCurrent(This);
                        Log.logError("0077 Konnte NMS store nicht öffnen", mErr);
                    }
                }
            });
        } else {
            GuiMaster.getDefaultDisplay().setCurrent(this);
            lockUI = false;
        }
    }

    /**
     * Rewrites underscores by position: the first two become dots, the third stays, the fourth
     * becomes a colon and later ones are left alone. Example: a_b_c_d_e becomes a.b.c_d:e.
     */
    private String formatInfoDat(String info) {
        StringBuffer b = new StringBuffer(info);
        int p = 0;
        for (int i = 0; i < b.length(); i++) {
            if (b.charAt(i) == '_') {
                switch (p) {
                    case 0:
                        b.setCharAt(i, '.');
                        break;
                    case 1:
                        b.setCharAt(i, '.');
                        break;
                    case 2:
                        b.setCharAt(i, '_');
                        break;
                    case 3:
                        b.setCharAt(i, ':');
                        break;
                }
                p++;
            }
        }
        return b.toString();
    }

    public void showProgress() {
        this.deleteAll();
        this.append("Warten...", Icons.getDialogIcon("hourglass.png"));
        // The lock is set after show(0, true) because that call clears it.
        this.show(0, true);
        lockUI = true;
    }

    public void showDisplayable() {
        setTitle("NMS");
        this.show(36863, true);
    }

    public void commandAction(Command c, Displayable d) {
        // Used directly as an index into mNmsList; -1 means no row is selected.
        final int i = getSelectedIndex();
        int type = c.getCommandType();

        // Back is checked before the lock so the user can always leave; it drops the loaded list
        // and the current point.
        if (type == Command.BACK) {
            mNmsList = null;
            mCurrentPoint = null;
            this.setTicker(null);
            hide();
        } else if (lockUI) {
            return;
        } else {
            // Closing the send dialog reloads this list, while its showDisplayable redisplays the
            // rows and replays the show-on-map command.
            if (mNmsList != null && i != -1 && c == mSelCommand) {
                mNmsList[i].setViewed(true);
                NmsSendDialog ds = NmsSendDialog.create(new Viewable() {
                    public void hide() {
                        This.showDisplayable();
                    }

                    public void showDisplayable() {
                        This.show(0, true);
                        This.commandAction(mShowCommand, This);
                    }
                });
                ds.setNMS(mNmsList[i]);
                ds.showDisplayable();
            } else if (c == mNewCommand) {
                NmsSendDialog ds = NmsSendDialog.create(new Viewable() {
                    public void hide() {
                        This.showDisplayable();
                    }
                });
                ds.showDisplayable();
            } else if (c == mDelAllCommand) {
                for (int j = 0; j < mNmsList.length; j++) {
                    mNmsList[j].delete();
                }
                this.showDisplayable();
            } else if (mNmsList != null && i != -1 && ((type == Command.SCREEN) || (type == Command.OK)) && mNmsList[i].isTemplate()) {
                NmsSendDialog mNmsSendDialog;
                if (this.mNmsSendDialog != null) {
                    mNmsSendDialog = this.mNmsSendDialog;
                } else {
                    mNmsSendDialog = NmsSendDialog.create(new Viewable() {
                        public void hide() {
                            if (mCurrentPoint == null) {
                                This.showDisplayable();
                            } else {
                                This.hide();
                            }
                        }

                        public void showDisplayable() {
                            This.show(256, true);
                            This.commandAction(mShowCommand, This);
                        }
                    }, mCurrentPoint);
                }
                mNmsSendDialog.setNMS(mNmsList[i]);
                mNmsSendDialog.showDisplayable();
                this.mNmsSendDialog = null;
            } else if ((type == Command.SCREEN) || (type == Command.OK)) {
                // show the location of the selected NMS on a chosen map
                if (mNmsList != null && i != -1 && mNmsList.length > i && mNmsList[i].getLocation() != null
                        && mNmsList[i].getLocation().isValid()) {
                    This.showProgress();
                    // selected opens the map in a background task and marks the entry viewed;
                    // success hides this dialog, failure logs and reloads. A null map or leaving
                    // the chooser reloads this list.
                    final MapList list = new MapList() {
                        public void selected(int idx, final MapDescriptorBase map) {
                            if (map != null) {
                                NmsManagementDialog.This.showProgress();
                                Executor.exec(new UITask() {
                                    public void init() throws Exception {
                                        NmsManagementDialog.This.openMap(map, NmsManagementDialog.this.mNmsList[i]);
                                        NmsManagementDialog.this.mNmsList[i].setViewed(true);
                                    }

                                    public void show() {
                                        if (mErr == null) {
                                            NmsManagementDialog.This.hide();
                                        } else {
                                            Log.logError("0078 Positionieren fehlgeschlagen!", mErr);
                                            NmsManagementDialog.This.showDisplayable();
                                        }
                                    }
                                });
                            } else {
                                hide();
                            }
                        }

                        public void hide() {
                            NmsManagementDialog.This.showDisplayable();
                        }
                    };
                    // Maps are prepared off the UI around the entry's location and the map already
                    // open, and the chooser appears only if that succeeded.
                    Executor.exec(new UITask() {
                        public void init() throws Exception {
                            list.initMaps(NmsManagementDialog.this.mNmsList[i].getLocation(),
                                    NmsManagementDialog.this.getOpenedMap());
                        }

                        public void show() {
                            if (mErr == null) {
                                list.showDisplayable();
                            } else {
                                Log.logError("0096 Open track failed!", mErr);
                                NmsManagementDialog.This.showDisplayable();
                            }
                        }
                    });
                }
            } else if (c == mDelCommand && mNmsList != null && i != -1
                    && mNmsList.length > i) {
                mNmsList[i].delete();
                mNmsList[i] = null;
                // Builds a copy one shorter without index i and removes row i too, keeping rows
                // and array aligned; show(0, true) then redisplays without reloading. Example:
                // deleting index 1 of three entries makes entries 0 and 2 the new 0 and 1.
                NMS[] l = new NMS[mNmsList.length - 1];
                for (int j = 0, n = 0; j < mNmsList.length; j++) {
                    if (j != i) {
                        l[n++] = mNmsList[j];
                    }
                }
                mNmsList = l;
                this.delete(i);
                this.show(0, true);
            }
        }
    }

    /**
     * Called from a background task with the chosen map and entry; an exception from it is logged
     * and the list reloaded.
     */
    public abstract boolean openMap(final MapDescriptorBase map, NMS nms);

    public abstract void hide();

    /**
     * The stored point is passed to send dialogs created for templates and decides where closing
     * them returns; Back clears it.
     */
    public void setLocation(Coordinate point) {
        mCurrentPoint = point;
    }

    /**
     * Passed to the map chooser as the map already open.
     */
    public abstract MapDescriptorBase getOpenedMap();

    public abstract void closeNMS();
}
