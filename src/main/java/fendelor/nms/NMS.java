/*
 * Stores geo-tagged text messages as semicolon-separated key=value records, one file per message
 * under the application's nms directory, and resolves their addresses to contact names. A message
 * is built either from fields or by parsing a record (create, read, the String constructor), and
 * toString renders the same format that save writes as UTF-8. load lists the directory, parses
 * each file except the contact cache, filters by a type bit mask and returns templates first. Name
 * lookup uses a static address list shared by all instances, filled by loadPIMAdrList from a
 * device-keyed cache file or the PIM contact list; until it is filled, findName matches nothing.
 * Most flag setters rewrite an already saved message at once, and the static flags mChanged and
 * mNewPimNms tell other code that the stored set changed.
 */
package fendelor.nms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

import fendelor.apps.common.Application;
import fendelor.apps.common.ApplicationKey;
import fendelor.apps.common.PhoneInfo;
import fendelor.gui.GuiMaster;
import fendelor.io.BufferedReader;
import fendelor.location.Coordinate;
import fendelor.util.Log;
import fendelor.util.StringHelper;
import fendelor.util.StringTokenizer;
import fendelor.util.WmException;

/**
 * open wegmonitor standard NMS format
 * Message = Type.Location.(Name.Adr.Choice).Message
 */
public class NMS {

    /**
     * static singleton base directory name for nms store
     */
    public static String mNmsDir;

    /**
     * address and coresponding name list
     */
    private static Vector mAdrList;

    /**
     * PIM refresh flag
     */
    public static boolean mNewPimNms;

    /**
     * changed flag
     */
    private static boolean mChanged;

    /**
     * property name for pim usage on/off
     */
    public final static String PROPERTY_USE_PIM = "use PIM";

    /**
     * property name for nms usage on/off
     */
    public final static String PROPERTY_USE_NMS = "use NMS";

    /**
     * property name for pim sync
     */
    public final static String PROPERTY_SYNC_PIM = "sync PIM";

    /**
     * Gates all contact loading: while false, loadPIMAdrList leaves mAdrList as it is, so findName
     * only matches against a list loaded earlier.
     */
    private static boolean mUsePIM = false;

    /**
     * Checked before each contact in the PIM loop. stopPIMLoading sets it, and loadPIMAdrList
     * clears it before each PIM load, so a stop only cuts short the load in progress and leaves
     * the partial list cached.
     */
    private static boolean mStopPIMLoading;

    /**
     * simple text format
     */
    public static final short TYPE_TXT = 1;

    /**
     * HTTP format
     */
    public static final short TYPE_HTTP = 2;

    /**
     * SMS format
     */
    public static final short TYPE_SMS = 4;

    /**
     * NMS responseable
     */
    public static final short TYPE_RESPONSEABLE = 128;

    /**
     * Message viewd flag
     */
    protected static final short TYPE_VIEWED = 64;

    /** typen des files, ggf anpassen */
    public static final short TYPE_TEMPLATE = 256;

    /**
     * Flags combine in mType, and each isX test masks one bit. For example, TXT|SMS|VIEWED is 1 +
     * 4 + 64 = 69.
     */
    public static final short TYPE_EMERGENCY = 512;


    public static String[] NMS_TYPES = {"NMS", "HTTP", "SMS"};

    public static final int SMS_SIZE = 160;

    /**
     * Element keys of the record format. The String constructor recognises tokens by prefix, so
     * these values must stay as they are for files already stored to be read.
     */
    protected static final String NAME_ADDRESS = "adr";

    protected static final String NAME_CHOICE = "ch";

    protected static final String NAME_LOCATION = "loc";

    protected static final String NAME_MESSAGE = "msg";

    protected static final String NAME_NAME = "name";

    protected static final String NAME_TYPE = "t";

    protected static final String NAME_UNDEF = "Undef.";

    /**
     * nms message type
     */
    protected int mType = TYPE_TXT;

    /**
     * NMS name
     */
    protected String mName;

    /**
     * recipient/sender
     */
    protected String mAddress;

    /**
     * text Message
     */
    protected String mMessage;

    /**
     * gps coordinate
     */
    protected Coordinate mLocation;

    /**
     * encoded choice
     */
    protected String[] mChoice;

    /**
     * where is it stored in fs
     */
    protected String mNmsFilePath;

    /**
     * NMS element deliminators
     */
    protected static char SEP = '=';

    /**
     * END closes each element, and LINE may follow it. The parser splits on END only and strips
     * one leading LINE from each token.
     */
    protected static char END = ';';

    protected static char LINE = '\n';

    /**
     * Builds an unsaved message. Without a valid location it is flagged as a template; because
     * mNmsFilePath is still null, that flag does not write a file.
     */
    public NMS(int type, String name, String adr, String msg, Coordinate loc) {
        mType = type;
        mName = name;
        mAddress = adr;
        mMessage = msg;
        mLocation = loc;
        if (loc == null || !loc.isValid()) {
            setTemplate(true);
        }
    }

    /**
     * create new NMS
     *
     * @param text the serialized nms text
     */
    public NMS(String text) {
        // parse txt header
        StringTokenizer tok = new StringTokenizer(text, END + "");
        // Each token is one key=value element whose key is matched by prefix; unknown keys and
        // tokens without SEP are skipped.
        while (tok.hasMoreTokens()) {
            String t = tok.nextToken();
            // cheak beginning of msg
            if (t.startsWith(LINE + "")) {
                t = t.substring(1);
            }
            String v = getValue(t);
            if (v != null) {
                if (t.startsWith(NAME_TYPE)) {
                    // parseShort throws NumberFormatException for a non-numeric type, which aborts
                    // construction.
                    mType = Short.parseShort(v);
                }
                if (t.startsWith(NAME_LOCATION)) {
                    mLocation = new Coordinate(v);
                }
                if (t.startsWith(NAME_NAME)) {
                    mName = v;
                }
                if (t.startsWith(NAME_ADDRESS)) {
                    mAddress = v;
                }
                if (t.startsWith(NAME_MESSAGE)) {
                    // The message is written last, so it runs to the last END and may hold END itself.
                    int s = text.indexOf(t) + NAME_MESSAGE.length() + 1;
                    int e = text.lastIndexOf(END);
                    // For the text "t=1;\nmsg=a;b;\n" the token is "msg=a", s = 5 + 4 = 9 and e =
                    // 12, so the message is "a;b". If the last END does not lie after s, the
                    // token's own value is used.
                    mMessage = e > s ? text.substring(s, e) : v;
                    // Stops parsing at the message, so any elements after it are ignored; this is
                    // why toString writes msg last.
                    break;
                }
                if (t.startsWith(NAME_CHOICE)) {
                    // Choices are kept as an array; toString joins them back with commas.
                    mChoice = StringHelper.split(v, 44, 10);
                }
            }
        }
    }

    public void setMessage(String msg) {
        mMessage = msg;
    }

    /**
     * Never returns null, so callers can trim or measure the result directly.
     */
    public String getMessage() {
        return mMessage == null ? "" : mMessage;
    }

    /**
     * Messages under 16 characters are returned whole. Longer ones are rebuilt from whole words
     * until the buffer reaches 16, so the result can run past 16: "Meet me at the station now"
     * (26) grows to "Meet me at the" (14), then "station" is added to give 22 characters.
     */
    public String getShortMessage() {
        String mMsg;
        if (getMessage().length() < 16) {
            mMsg = getMessage();
        } else {
            StringBuffer b = new StringBuffer();
            StringTokenizer t = new StringTokenizer(mMessage, " ");
            while (t.hasMoreElements() && b.length() < 16) {
                if (b.length() > 0) {
                    b.append(' ');
                }
                b.append(t.nextToken());
            }
            mMsg = b.toString();
        }
        return mMsg;
    }

    /**
     * The copy gets type, name, address, message and location only; mChoice is not copied. With no
     * file path, its first save creates a new file.
     */
    public Object clone() {
        return new NMS(mType, mName, mAddress, mMessage, mLocation);
    }

    /**
     * render String representation of Nms
     *
     * @return String nms
     */
    public String toString(boolean addInfoIncluded, boolean lineSep) {
        // With both flags and only a name and message set, type 1 renders as
        // "t=1;\nname=Home;\nmsg=Hi;\n".
        StringBuffer buf = new StringBuffer();
        // The type is always written first, so create can check it at the start of the text.
        buf.append(NAME_TYPE).append(SEP).append(mType).append(END);
        if (lineSep) {
            buf.append(LINE);
        }
        if (mLocation != null) {
            buf.append(NAME_LOCATION).append(SEP).append(
                mLocation != null ? mLocation.toString(1)
                    : NAME_UNDEF).append(END);
            if (lineSep) {
                buf.append(LINE);
            }
        }
        if (addInfoIncluded) {
            if (mName != null) {
                buf.append(NAME_NAME).append(SEP).append(mName.trim())
                    .append(END);
                if (lineSep) {
                    buf.append(LINE);
                }
            }
            if (mAddress != null) {
                buf.append(NAME_ADDRESS).append(SEP).append(
                    mAddress.trim()).append(END);
                if (lineSep) {
                    buf.append(LINE);
                }
            }
            // Null entries are written as empty slots between commas, so {"yes", null, "no"}
            // becomes "ch=yes,,no;".
            if (mChoice != null) {
                buf.append(NAME_CHOICE).append(SEP);
                for (int i = 0; i < mChoice.length; i++) {
                    if (mChoice[i] != null) {
                        buf.append(mChoice[i].trim());
                    }
                    if (i < mChoice.length - 1) {
                        buf.append(',');
                    }
                }
                buf.append(END);
                if (lineSep) {
                    buf.append(LINE);
                }
            }
        }

        // Without lineSep, newlines inside the message are replaced by spaces so the whole record
        // stays on one line.
        if (lineSep) {
            buf.append(NAME_MESSAGE).append(SEP).append(getMessage().trim()).append(END);
            buf.append(LINE);
        } else {
            buf.append(NAME_MESSAGE).append(SEP).append(getMessage().replace(LINE, ' ').trim()).append(END);
        }
        return buf.toString();
    }

    /**
     * get gps Coordinate
     *
     * @return Coordinate
     */
    public Coordinate getLocation() {
        return mLocation;
    }

    /**
     * set gps coordinates
     */
    public void setLocation(Coordinate loc) {
        mLocation = loc;
    }

    /**
     * set recipient address
     */
    public void setAddress(String adr) {
        // Compares case-insensitively. Only a changed address re-resolves the name through the
        // shared contact list, which clears it when no contact matches.
        if (!adr.equalsIgnoreCase(mAddress)) {
            mAddress = adr;
            findName();
        }
    }

    /**
     * get recipient address
     */
    public String getAddress() {
        return mAddress == null ? "" : mAddress;
    }

    public String getName() {
        // Falls back to the address, and so to "" when neither is set.
        return mName == null ? getAddress() : mName;
    }

    /**
     * get string representation
     */
    public String toString() {
        return toString(true, true);
    }

    /**
     * serialized form for http transfer
     *
     * @return String[]
     */
    public String[] toHttp() {
        // Six slots hold key/value pairs. Slots 2 and 3 stay null when there is no location, and
        // the location uses toString(3) here but toString(1) in the file format.
        String[] buf = new String[6];
        buf[0] = NAME_TYPE;
        buf[1] = "" + mType;
        if (mLocation != null) {
            buf[2] = NAME_LOCATION;
            buf[3] = mLocation != null ? mLocation.toString(3)
                : NAME_UNDEF;
        }
        buf[4] = NAME_MESSAGE;
        buf[5] = mMessage;
        return buf;
    }

    /**
     * sends a message using Nms Manager
     *
     * @throws Exception WmException
     */
    public int send() throws Exception {
        // NmsManager must be set up first; the returned int is whatever its sendMessage reports.
        if (NmsManager.getInstance() == null) {
            throw new WmException("0074 NMS Sender isn't initialized");
        }
        return NmsManager.getInstance().sendMessage(this);
    }

    /**
     * set http flag
     */
    public void setHTTP(boolean v) {
        // Each flag setter toggles one bit and rewrites the file at once if the message was
        // already saved; an unsaved message changes only in memory. This setter logs save errors,
        // while the others drop them.
        if (v) {
            mType |= TYPE_HTTP;
        } else {
            mType &= (~TYPE_HTTP);
        }
        try {
            if (isSaved()) {
                save();
            }
        } catch (Exception ex) {
            Log.logErrorNoUi("NMS save error", ex);
        }
    }

    /**
     * setting type for txt message sending txt
     */
    public void setTXT(boolean v) {
        if (v) {
            mType |= TYPE_TXT;
        } else {
            mType &= (~TYPE_TXT);
        }
        try {
            if (isSaved()) {
                save();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * set sms flag
     */
    public void setSMS(boolean v) {
        if (v) {
            mType |= TYPE_SMS;
        } else {
            mType &= (~TYPE_SMS);
        }
        try {
            if (isSaved()) {
                save();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * get txt
     */
    public boolean isTXT() {
        return (mType & TYPE_TXT) != 0;
    }

    /**
     * get http
     */
    public boolean isHTTP() {
        return (mType & TYPE_HTTP) != 0;
    }

    /**
     * compare sms
     */
    public boolean isSMS() {
        return (mType & TYPE_SMS) != 0;
    }

    /**
     * setting type for viewd message
     */
    public void setViewed(boolean v) {
        if (v) {
            mType |= TYPE_VIEWED;
        } else {
            mType &= (~TYPE_VIEWED);
        }
        try {
            // save sets mChanged, so its old value is restored; this keeps marking a message as
            // viewed from reporting the store as changed.
            boolean c = mChanged;
            if (isSaved()) {
                save();
            }
            mChanged = c;
        } catch (Exception ex) {
        }
    }

    /**
     * comparing type for viewd message
     *
     * @return true if viewd
     */
    public boolean isViewed() {
        return (mType & TYPE_VIEWED) != 0;
    }

    /**
     * setting type for responseable message
     */
    public void setResponseable(boolean r) {
        if (r) {
            mType |= TYPE_RESPONSEABLE;
        } else {
            mType &= (~TYPE_RESPONSEABLE);
        }
        try {
            if (isSaved()) {
                save();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * comparing type for responseable
     *
     * @return true if responseable
     */
    public boolean isResponseable() {
        return (mType & TYPE_RESPONSEABLE) != 0;
    }

    /**
     * comparing type for template
     */
    public boolean isTemplate() {
        return (mType & TYPE_TEMPLATE) != 0;
    }

    /**
     * @param t
     * setting type for template
     */
    public void setTemplate(boolean t) {
        if (t) {
            mType |= TYPE_TEMPLATE;
        } else {
            mType &= (~TYPE_TEMPLATE);
        }
        try {
            if (isSaved()) {
                save();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * comparing type for emergency
     *
     * @return true if emergency
     */
    public boolean isEmergency() {
        return (mType & TYPE_EMERGENCY) != 0;
    }

    public void setEmergency(boolean t) {
        if (t) {
            mType |= TYPE_EMERGENCY;
        } else {
            mType &= (~TYPE_EMERGENCY);
        }
        try {
            if (isSaved()) {
                save();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * setting nms type mask
     */
    public void setType(short type) {
        // Replaces the whole mask without saving, unlike the single-flag setters.
        mType = type;
    }

    /**
     * get nms type mask
     */
    public short getType() {
        // mType is an int, and the cast keeps its low 16 bits, which hold every declared flag.
        return (short) mType;
    }

    /**
     * check if changed
     *
     * @return true is changed
     */
    public static boolean hasChanged() {
        // Read-and-clear: only the first call after a save or delete returns true.
        if (mChanged) {
           mChanged = false;
           return true;
        } 
        return false;
    }

    /**
     * determine if the nms has been saved
     *
     * @return true if saved
     */
    private boolean isSaved() {
        // The path is set only by save or load, so a message built in memory counts as unsaved.
        return mNmsFilePath != null;
    }

    /**
     * get next new file path
     */
    public String newFilePath(int key) throws Exception {
        if (mNmsDir == null) {
            // The directory is resolved once and cached until initStatic clears it.
            mNmsDir = Application.getInstance().getDirectory("nms");
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));
        StringBuffer sb = new StringBuffer();
        // Fields are not zero-padded, so 13 September 2005 at 00:48 gives "13_9_2005_0_48".
        sb.append(cal.get(Calendar.DAY_OF_MONTH));
        sb.append("_");
        sb.append(cal.get(Calendar.MONTH) + 1);
        sb.append("_");
        sb.append(cal.get(Calendar.YEAR));
        sb.append("_");
        sb.append(cal.get(Calendar.HOUR_OF_DAY));
        sb.append("_");
        sb.append(cal.get(Calendar.MINUTE));
        String d = sb.toString();

        // Key 0 gives "13_9_2005_0_48.txt" and key 3 gives "13_9_2005_0_48+3.txt". A slash is
        // inserted only when the directory lacks a trailing one.
        return mNmsDir.endsWith("/")
            ? (key > 0 ? (mNmsDir + d + "+" + key + ".txt")
            : (mNmsDir + d + ".txt"))
            : (key > 0 ? (mNmsDir + "/" + d + "+" + key + ".txt")
            : (mNmsDir + "/" + d + ".txt"));
    }

    /**
     * extract date for current filepath
     *
     * @return the date like 13_9_2005_0_48
     */
    public String getDate() {
        if (mNmsFilePath != null) {
            // Strips the directory and the last four characters (".txt"), so a keyed file yields
            // "13_9_2005_0_48+3".
            int s = mNmsFilePath.lastIndexOf('/');
            int e = mNmsFilePath.length() - 4;
            if (s != -1 && e > s) {
                return mNmsFilePath.substring(s + 1, e);
            }
        }
        return "";
    }

    /**
     * save nms under new filename
     *
     * @throws Exception IOException
     */
    public void save() throws Exception {
        // The store is marked as changed before any I/O, so the flag is raised even when writing
        // fails.
        mChanged = true;
        FileConnection fc = null;
        DataOutputStream dout = null;
        try {
            int i = 0;
            // save new nms
            if (mNmsFilePath == null) {
                // Tries keys 0, 1, 2, … for the current minute until a name is free, allowing up
                // to 100 new files per minute. The free name is created and its URL kept as this
                // message's path.
                do {
                    fc = (FileConnection) Connector.open((newFilePath(i)),
                        Connector.READ_WRITE);
                    if (!fc.exists()) {
                        fc.create();
                        // set pim adderss reload flag only if non template file
                        if (!isTemplate()) {
                            // Only non-template messages raise mNewPimNms.
                            mNewPimNms = true;
                        }
                        mNmsFilePath = fc.getURL();
                        break;
                    }
                    i++;
                    if (i == 100) {
                        throw new java.io.IOException("max NMS Files reached");
                    }
                    fc.close();
                } while (true);
            } else {
                // overwrite existing nms
                fc = (FileConnection) Connector.open((mNmsFilePath),
                    Connector.READ_WRITE);
                // Deleting and re-creating empties the file, so a shorter record leaves no
                // trailing bytes of the old one.
                if (fc.exists()) {
                    fc.delete();
                }
                fc.create();
            }

            dout = fc.openDataOutputStream();
            write(dout);
        }
        finally {
            // The stream is closed before the connection; if that close throws, the connection is
            // still closed before the error is rethrown.
            if (dout != null) {
                try {
                    dout.close();
                } catch (Exception e) {
                    if (fc != null) {
                        fc.close();
                    }
                    throw e;
                }
            }
            if (fc != null) {
                fc.close();
            }
        }
    }

    /**
     * delete NMS
     */
    public void delete() {
        // Failures to open or delete are not reported to the caller.
        mChanged = true;
        try {
            FileConnection fc = (FileConnection) Connector.open((mNmsFilePath),
                Connector.READ_WRITE);
            if (fc.exists()) {
                fc.delete();
            }
            fc.close();
        } catch (Exception ex) {
        }
    }

    /**
     * static deletion from msg list
     */
    public static void deleteAll(int type) throws Exception {
        // Uses the same type filter as load, so only messages sharing a bit with type are deleted,
        // and each deletion raises mChanged.
        NMS[] nmsList = NMS.load(type);
        for (int j = 0; j < nmsList.length; j++) {
            nmsList[j].delete();
        }
    }

    /**
     * pim lookup
     */
    private boolean findName() {
        // Linear search in which the first entry compareAdr accepts wins, so duplicate numbers
        // resolve to the earliest contact. Without a list or an address, the name is cleared.
        if (mAdrList != null && mAddress != null) {
            mAddress = mAddress.trim();
            for (Enumeration en = mAdrList.elements(); en.hasMoreElements();) {
                Adr a = (Adr) en.nextElement();
                if (compareAdr(mAddress, a.mAdr)) {
                    mName = a.mName;
                    return true;
                }
            }
        }
        mName = null;
        return false;
    }

    /**
     * Returns false if either address is null. Otherwise it ignores one leading '+' and
     * surrounding spaces, then either checks that the longer string contains the shorter (with one
     * leading '0' removed) or requires an exact, case-insensitive match.
     */
    private boolean compareAdr(String adr1, String adr2) {
        boolean ret = true;
        if (adr1 != null && adr2 != null) {
            String s = adr1.trim();
            if (s.startsWith("+")) {
                s = s.substring(1);
            }
            String s1 = adr2.trim();
            if (s1.startsWith("+")) {
                s1 = s1.substring(1);
            }
            int len1 = s.length();
            int len2 = s1.length();
            // Example: "+491701234567" becomes "491701234567" (12) and "01701234567" stays 11
            // long; both exceed 6 and differ, so the first must contain "1701234567", and it does.
            if (len1 != len2 && (len1 > 6 && len2 > 6 || len1 < 6 && len2 < 6)) {
                if (len1 > len2) {
                    if (s.indexOf(s1.startsWith("0") ? s1.substring(1) : s1)
                        == -1) {
                        ret = false;
                    }
                } else {
                    if (s1.indexOf(s.startsWith("0") ? s.substring(1) : s)
                        == -1) {
                        ret = false;
                    }
                }
            } else {
                // An exact match is needed for equal lengths, when either side is exactly 6 long,
                // or when one side is above 6 and the other below.
                ret = s.equalsIgnoreCase(s1);
            }
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * static factory for Nms lists all nms disregarding the NMS types
     *
     * @return NMS[] list
     * @throws Exception IOException
     */
    public static NMS[] load() throws Exception {
        // 0x8FFF has bits 0–11 and 15 set, which covers every TYPE_ constant here, so any message
        // carrying at least one declared flag passes.
        return load(0x8FFF);
    }

    /**
     * static initialization to remove any cached values
     */
    public static void initStatic() {
        // The next load or newFilePath re-resolves the directory, and the next loadPIMAdrList call
        // with PIM enabled rebuilds the contact list.
        mNmsDir = null;
        mAdrList = null;
    }

    /**
     * static factory for Nms lists
     *
     * @return NMS[] list
     * @throws Exception IOException
     */
    public static NMS[] load(int type) throws Exception {
        // Returns null rather than an empty array when no directory is available.
        if (mNmsDir == null) {
            mNmsDir = Application.getInstance().getDirectory("nms");
            if (mNmsDir == null) {
                return null;
            }
        }
        FileConnection fc = null;
        DataInputStream din = null;
        Vector nmsList = new Vector();
        // The contact list is loaded first so that findName below can fill in names.
        loadPIMAdrList();
        try {
            fc = (FileConnection) Connector.open((mNmsDir),
                Connector.READ_WRITE);
            // The listing is taken and the directory connection closed before files are opened, so
            // one connection is open at a time.
            Enumeration files = fc.list();
            String p = fc.getURL();
            fc.close();
            while (files.hasMoreElements()) {
                String fn = files.nextElement().toString();
                if (fn.equals("list.txt")) continue; // the contact cache (saveFileAdrList), not a message
                String path = p + fn;
                fc = (FileConnection) Connector.open(path,
                    Connector.READ_WRITE);
                din = fc.openDataInputStream();
                // read uses the reported file size, which must fit in an int.
                NMS n = NMS.read(din, (int) fc.fileSize());
                din.close();
                fc.close();
                // A file is kept only if its type shares a bit with the mask. The path is set
                // after parsing because the record does not contain it.
                if ((n.mType & type) != 0) {
                    nmsList.addElement(n);
                    n.mNmsFilePath = path;
                    // A message without a stored name gets one from the contacts and is rewritten,
                    // so the next load reads the name directly; this save also raises mChanged.
                    if (n.mName == null) {
                        if (n.findName()) {
                            n.save();
                        }
                    }
                }
            }
            // now sort list
            // template first sorting
            NMS[] nms = new NMS[nmsList.size()];
            // Templates fill the array from the front in listing order, and others fill from the
            // back, which reverses their order. The listing [A(template), B, C(template), D] gives
            // [A, C, D, B].
            int i = 0;
            int j = nms.length - 1;
            NMS n;
            for (Enumeration en = nmsList.elements(); en.hasMoreElements();) {
                n = (NMS) en.nextElement();
                if (n.isTemplate()) {
                    nms[i++] = n;
                } else {
                    nms[j--] = n;
                }
            }
            return nms;
        }
        finally {
            // Uses the same close order as save: stream first, then connection, rethrowing a close
            // error after the connection is closed.
            if (din != null) {
                try {
                    din.close();
                } catch (Exception e) {
                    if (fc != null) {
                        fc.close();
                    }
                    throw e;
                }
            }
            if (fc != null) {
                fc.close();
            }
        }
    }

    public static void stopPIMLoading() {
        // Takes effect at the next contact in the loading loop.
        mStopPIMLoading = true;
    }

    /**
     * pim address list init
     */
    public static boolean hasPIMList() {
        // True once any list is cached, even one from the cache file or an empty one.
        return mAdrList != null;
    }

    /**
     * @return java.util.Vector
     */
    public static Vector loadPIMAdrList() throws Exception {
        return loadPIMAdrList(false);
    }

    /**
     * @return java.util.Vector
     */
    public static Vector loadPIMAdrList(boolean pim) throws Exception {
        // Captures the current screen so a ticker can show while contacts load; for the vendor
        // check, no screen is taken and no ticker appears.
        Displayable dis = PhoneInfo.isVendor(5) ? null : GuiMaster.getDefaultDisplay().getCurrent();
        // The device id is the key that shifts characters in the cache file, so the file is read
        // back with the same key it was written with.
        byte[] magic = ApplicationKey.getDeviceId();
        long time = System.currentTimeMillis();
        try {
            // With pim true, the cached list is dropped and the cache file skipped, forcing a
            // fresh read from the contact list.
            if (pim) {
                mAdrList = null;
            }
            if (mUsePIM && mAdrList == null) {
                mStopPIMLoading = false;
                // Canvas screens get no ticker.
                if(dis != null && ! (dis instanceof Canvas)) {
                    dis.setTicker(new Ticker("Lade Kontakte"));
                }
                if (! pim) {
                	mAdrList = loadFileAdrList(magic);
                }
                // now use PIM
                if (mAdrList == null) {
                    ContactList cl = (ContactList) PIM
                            .getInstance()
                            .openPIMList(PIM.CONTACT_LIST,
                                PIM.READ_ONLY);
                    Enumeration en = cl.items();
                    Vector adr_list = new Vector();
                    // Each slot holds a field id, or -1 when the list does not support that field;
                    // getName checks each slot against its expected id.
                    int[] nameField = { -1, -1, -1 };

                    if (cl.isSupportedField(Contact.NAME)) {
                        nameField[0] = Contact.NAME;
                    }
                    if (cl.isSupportedField(Contact.NICKNAME)) {
                        nameField[1] = Contact.NICKNAME;
                    }
                    if (cl.isSupportedField(Contact.FORMATTED_NAME)) {
                        nameField[2] = Contact.FORMATTED_NAME;
                    }
                    boolean telField = cl.isSupportedField(Contact.TEL);
                    boolean urlField = cl.isSupportedField(Contact.URL);
                    // If no name field is supported, no contacts are read, an empty list is
                    // cached, and hasPIMList then reports true.
                    if (nameField[0] != -1 || nameField[1] != -1 || nameField[2] != -1) {
                        Contact c;
                        while (en.hasMoreElements() && !mStopPIMLoading) {
                            c = (Contact) en.nextElement();
                            String name = getName(c, nameField);
                            String tel =
                                    telField && (c.countValues(Contact.TEL) > 0) ? c
                                        .getString(Contact.TEL, 0)
                                        : null;
                            String url = 
                            	urlField && (c.countValues(Contact.URL) > 0) ? c
                                        .getString(Contact.URL, 0)
                                        : null;

                            // Contacts without a name are skipped. The first phone number is
                            // preferred over the first URL, and contacts with neither are dropped.
                            // mIdx records each entry's position in adr_list.
                            if (name != null) {
                            	if(tel != null) {
                            		Adr a = new Adr(name, tel);
                                    a.mIdx = adr_list.size();
                                    adr_list.addElement(a);
                            	} else if (url != null) {
                            		Adr a = new Adr(name, url);
                                    a.mIdx = adr_list.size();
                                    adr_list.addElement(a);
                            	}
                            }
                        }
                    }
                    cl.close();
                    mAdrList = adr_list;
                    // The cache file is written only when reading contacts took more than 3000 ms,
                    // so fast reads are simply repeated next time.
                    if (System.currentTimeMillis() - time > 3000)
                    	saveFileAdrList(mAdrList, magic);
                }
            }
        }
        finally {
            // The ticker is removed in finally, so it disappears even when loading fails.
            if(dis != null) {
                dis.setTicker(null);
            }
        }
        // May be null when PIM use is off and no list was loaded before.
        return mAdrList;
    }

	/**
	 * Writes one line per contact, each name=address shifted by Adr.toString(magic), replacing any
	 * existing file. Errors are logged rather than thrown, so loading contacts still succeeds.
	 */
	private static void saveFileAdrList(Vector adrList, byte[] magic) {
		FileConnection fc = null;
		PrintStream out = null;
		try {
			fc = (FileConnection) Connector.open((mNmsDir + "list.txt"), Connector.READ_WRITE);
			if (fc.exists()) {
				fc.delete();
			}
			fc.create();
			out = new PrintStream(fc.openOutputStream());
			for (int i = 0; i < adrList.size(); i++) {
				out.println(((Adr) adrList.elementAt(i)).toString(magic));
				// PrintStream does not throw on write errors, so checkError is tested after each
				// line.
				if (out.checkError()) {
					throw new IOException("NMS writing error!");
				}
			}
		} catch (Exception e) {
			Log.logErrorNoUi("saveFileAdrList Error!", e);
		}
		finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			if (fc != null) {
				try {
					fc.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Returns null when the file is missing, when a decoded line lacks a name before '=', or when
	 * it holds no entries, so the caller falls back to the contact list.
	 */
	private static Vector loadFileAdrList(byte[] magic) {
		FileConnection fc = null;
		InputStream in = null;
		Vector adrList = new Vector();
		try {
			fc = (FileConnection) Connector.open((mNmsDir + "list.txt"), Connector.READ);
			if (fc.exists()) {
				in = fc.openInputStream();
				BufferedReader reader = new BufferedReader(in);
				String line = null;
				while ((line = reader.readLine()) != null) {
					Adr a = new Adr(line, magic);
					// A single line that fails to decode discards the whole cache.
					if(a.mName == null) {
						adrList = null;
						break;
					}
					adrList.addElement(new Adr(line, magic));
				}
			} else {
				adrList = null;
			}
		} catch (Exception e) {
			Log.logErrorNoUi("loadFileAdrList Error!", e);
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (fc != null) {
				try {
					fc.close();
				} catch (Exception e) {
				}
			}
		}
		if (adrList != null && adrList.size() <= 0) {
			adrList = null;
		}
		return adrList;
	}

    /**
     * extract the name from the fileld array
     */
    private static String getName(Contact c, int[] nameField) {
        // Names are preferred in this order: formatted name, then nickname, then the structured
        // name; empty values fall through to the next field.
        if (c != null && nameField != null) {
            String string;
            if (nameField[2] == Contact.FORMATTED_NAME
                    && c.countValues(nameField[2]) > 0) {
                string = c.getString(Contact.FORMATTED_NAME, 0);
                if (string != null && string.length() > 0) {
                    return string;
                }
            }
            if (nameField[1] == Contact.NICKNAME
                    && c.countValues(nameField[1]) > 0) {
                string = c.getString(Contact.NICKNAME, 0);
                if (string != null && string.length() > 0) {
                    return string;
                }
            }
            if (nameField[0] == Contact.NAME
                    && c.countValues(nameField[0]) > 0) {
                // The structured name's parts are trimmed and joined with no separator, so {"x ",
                // " y", null} gives "xy".
                String[] name = c.getStringArray(Contact.NAME, 0);
                StringBuffer sbuf = new StringBuffer();
                for (int i = 0; i < name.length; i++) {
                    if (name[i] != null) {
                        sbuf.append(name[i].trim());
                    }
                }
                if (sbuf.length() > 0) {
                    return sbuf.toString();
                }
            }
        }
        return null;
    }

    /**
     * factory for NMS type
     */
    public static NMS create(String txt, String adr) throws Exception {
        NMS nms = null;
        // When the text starts with the type key, the value between the first '=' and the first
        // ';' must parse as a short, or NumberFormatException is thrown; text with no '=' throws
        // Exception. Text not starting with "t" skips this check.
        if (txt.startsWith(NAME_TYPE)) {
            String v = getValue(txt);
            if (v != null) {
                // validates the type value
                Short.parseShort(v);
            }
            if (v == null) {
                throw new Exception("NMS type error");
            }
        }
        nms = new NMS(txt);
        // The caller's address is used only when the record has none; read passes null, so such
        // files keep a null address.
        if (nms.mAddress == null) {
            nms.mAddress = adr;
        }
        return nms;
    }

    /**
     * serialize nms
     */
    private void write(DataOutputStream dout) throws Exception {
        // Writes the full line-separated form as UTF-8, the format the String constructor parses.
        dout.write(this.toString().getBytes("UTF-8"));
    }

    /**
     * extract value of nms element
     */
    private static String getValue(String txt) {
        // "name=Home;" gives "Home", "t=4" gives "4", and text without '=' gives null.
        int s = txt.indexOf(SEP);
        int e = txt.indexOf(END);
        return (s != -1) ? ((e != -1) ? txt.substring(s + 1, e)
            : txt.substring(s + 1)) : null;
    }

    /**
     * unserialize a nms
     */
    private static NMS read(DataInputStream din, int size) throws Exception {
        // readFully throws EOFException if the stream holds fewer than size bytes.
        byte[] data = new byte[size];
        din.readFully(data);
        return create(new String(data, "UTF-8"), null);
    }

    /**
     * init pim usage
     *
     * @param usePIM
     * use pim for name resolution
     */
    public static void setUsePIM(boolean usePIM) {
        // Affects only later loadPIMAdrList calls; an already cached list stays in use.
        mUsePIM = usePIM;
    }

    /**
     * get pim usage
     */
    public static boolean isUsedPIM() {
        return mUsePIM;
    }

    /**
     * Pairs a contact name with its phone number or URL; mIdx is the entry's position in contact
     * order.
     */
    public static class Adr {
        public String mName;
        public String mAdr;
        int mIdx;

        public Adr(String name, String adr) {
            mName = name;
            mAdr = adr;
        }

		/**
		 * Reverses toString(magic) by adding per-character offsets m = magic[j] % 5 + 1 while
		 * cycling through the key. When j reaches the end, that character reuses the previous
		 * offset as j resets, so key {3, 7} gives offsets 4, 3, 3, 4, 3, 3, … Negative bytes make
		 * m range from -3 to 5.
		 */
		public Adr(String line, byte[] magic) {
			StringBuffer buf = new StringBuffer(line);
			int l = buf.length();
			int j = 0;
			int m = 0;
			for (int i = 0; i < l; i++) {
				if (j < magic.length) {
					m = (magic[j] % 5) + 1;
					j++;
				} else {
					j = 0;
				}
				buf.setCharAt(i, (char) (buf.charAt(i) + m));
			}
			String s = buf.toString();
			int sep = s.indexOf("=");
			// sep > 0 requires a non-empty name; otherwise mName stays null, which loadFileAdrList
			// treats as a bad line.
			if(sep > 0) {
				mName = s.substring(0, sep);
				mAdr = s.substring(sep + 1);
			}
		}
		
		/**
		 * Any '.' in the address counts as a URL.
		 */
		public boolean isUrl()  {
			return mAdr.indexOf('.') != -1;
		}
		
		/**
		 * Subtracts the same offset sequence the line constructor adds, so new Adr(a.toString(k),
		 * k) restores the name and address when the same key k is used.
		 */
		public String toString(byte[] magic) {
			StringBuffer buf = new StringBuffer();
			buf.append(mName);
			buf.append("=");
			buf.append(mAdr);
			int l = buf.length();
			int j = 0;
			int m = 0;
			for (int i = 0; i < l; i++) {
				if (j < magic.length) {
					m = (magic[j] % 5) + 1;
					j++;
				} else {
					j = 0;
				}
				buf.setCharAt(i, (char) (buf.charAt(i) - m));
			}
			return buf.toString();
		}
    }
}
