/*
 * Runs each command of one FTP control session. executeCommandByName refuses a command unless
 * hasPermission passes, answers simple commands itself, and passes LIST/NLST to doLIST and file
 * commands to doFileCommand. Paths go through the VirtualDirectory, which turns a client path into
 * an absolute name and then into a file URL opened with FileConnection. PASV or PORT prepare
 * mDataConnection, and sendData and receiveData move the bytes over it, each closing the data
 * socket when done. Two fields carry state between commands: the REST offset, used by the next
 * command only, and the RNFR source, used by the next RNTO.
 */
package onyx.ftp.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.file.FileConnection;

/**
 * One FTP session: the commands of FtpStatus' help text, on the files below the root directory.
 * Everyone is let in (hasPermission); the transfer type is always binary.
 */
public class FtpConnection extends BaseFtpConnection {

    public interface IListener {
        /**
         * Called before a file is sent to the client, with the file's URL.
         */
        public void onBeforeRetr(String absoluteFileName);
    }

    /**
     * Null unless setConnectionListener set one; RETR then skips the callback.
     */
    private IListener mListener;

    /** REST offset for the next RETR/STOR */
    private long mRestOffset = 0;

    /** RNFR's file URL for the next RNTO */
    private String mRenameFrom;

    public FtpConnection(FtpConfig cfg, SocketConnection soc) throws Exception {
        super(cfg, soc);
    }

    public void setConnectionListener(IListener listener) {
        mListener = listener;
    }

    protected void executeCommandByName(String commandName, FtpRequest request, FtpWriter out)
            throws Exception {
        // A refused command gets 530 and returns before anything else runs, so a pending REST
        // offset stays set.
        if (!hasPermission(request)) {
            out.write(mFtpStatus.getResponse(530, request, null));
            return;
        }
        // REST holds only for the command that follows it
        long restOffset = mRestOffset;
        // After "REST 100" and then "RETR a", RETR gets 100 and a later RETR gets 0; a REST
        // command sets the field again below, after this clearing.
        mRestOffset = 0;
        String arg = request.getArgument();
        VirtualDirectory vdir = getVirtualDirectory();

        if (commandName.equals("USER")) {
            // USER always gets 331 and PASS always gets 230; no name or password is checked here.
            out.write(mFtpStatus.getResponse(331, request, null));
        } else if (commandName.equals("PASS")) {
            out.write(mFtpStatus.getResponse(230, request, null));
        } else if (commandName.equals("SYST")) {
            out.write(mFtpStatus.getResponse(215, request, null));
        } else if (commandName.equals("NOOP")) {
            out.write(mFtpStatus.getResponse(200, request, null));
        } else if (commandName.equals("HELP")) {
            // "HELP cmd" gives the syntax of cmd, else the command list
            out.write(mFtpStatus.getResponse(214, arg == null ? null : new FtpRequest(arg), null));
        } else if (commandName.equals("STAT")) {
            // STAT replies with the server's own address from the config.
            out.write(mFtpStatus.getResponse(211, request, new String[] { mConfig.getSelfAddress() }));
        } else if (commandName.equals("SITE")) {
            out.write(mFtpStatus.getResponse(202, request, null));
        } else if (commandName.equals("QUIT")) {
            out.write(mFtpStatus.getResponse(221, request, null));
            // The flag is set after the 221 reply has been written.
            mbStopRequest = true;
        } else if (commandName.equals("TYPE")) {
            // Only the first letter is checked, so "I", "i" and "A N" get 200 and "E" gets 504.
            replyOption(arg, "AI", request, out);
        } else if (commandName.equals("MODE")) {
            replyOption(arg, "S", request, out);
        } else if (commandName.equals("STRU")) {
            replyOption(arg, "F", request, out);
        } else if (commandName.equals("PWD")) {
            out.write(mFtpStatus.getResponse(257, request, new String[] { vdir.getCurrentDirectory() }));
        } else if (commandName.equals("CWD") || commandName.equals("CDUP")) {
            // CDUP is handled as a change to "..".
            String dir = commandName.equals("CDUP") ? ".." : arg;
            if (vdir.changeDirectory(dir)) {
                out.write(mFtpStatus.getResponse(200, request, new String[] { vdir.getCurrentDirectory() }));
            } else {
                // A failed change replies 550 for CDUP and 431 for CWD.
                out.write(mFtpStatus.getResponse(commandName.equals("CDUP") ? 550 : 431, request, null));
            }
        } else if (commandName.equals("PASV")) {
            if (mDataConnection.setPasvCommand()) {
                int port = mDataConnection.getPort();
                String addr = mConfig.getSelfAddress().replace('.', ',') + "," + (port >> 8) + "," + (port & 0xFF);
                out.write(mFtpStatus.getResponse(227, request, new String[] { addr }));
            } else {
                // 425 when the passive data socket could not be prepared.
                out.write(mFtpStatus.getResponse(425, request, null));
            }
        } else if (commandName.equals("PORT")) {
            doPORT(request, out);
        } else if (commandName.equals("ABOR")) {
            // Closes any data socket and replies 226 even when no transfer was running.
            mDataConnection.closeDataSocket();
            out.write(mFtpStatus.getResponse(226, request, null));
        } else if (commandName.equals("REST")) {
            try {
                // A missing or non-numeric argument throws and gets 501; the offset then stays 0
                // from the clearing above.
                mRestOffset = Long.parseLong(arg);
                out.write(mFtpStatus.getResponse(350, request, null));
            } catch (Exception ex) {
                out.write(mFtpStatus.getResponse(501, request, null));
            }
        } else if (commandName.equals("LIST") || commandName.equals("NLST")) {
            // LIST and NLST share doLIST; the flag selects the names-only form.
            doLIST(request, out, commandName.equals("NLST"));
        } else if (arg == null && !commandName.equals("STOU")) {
            // Without an argument, commands that need a file name get 501 and unknown ones get
            // 502; STOU is left out because it makes its own name.
            if (commandName.equals("APPE") || commandName.equals("DELE") || commandName.equals("MDTM")
                    || commandName.equals("MKD") || commandName.equals("RETR") || commandName.equals("RMD")
                    || commandName.equals("RNFR") || commandName.equals("RNTO") || commandName.equals("SIZE")
                    || commandName.equals("STOR")) {
                out.write(mFtpStatus.getResponse(501, request, null));
            } else {
                out.write(mFtpStatus.getResponse(502, request, null));
            }
        } else {
            // Any other command with an argument, and STOU, goes to doFileCommand with this
            // command's REST offset; unknown commands get 502 there.
            doFileCommand(commandName, request, out, restOffset);
        }
    }

    /**
     * TYPE, MODE, STRU: only the given one-letter codes are taken.
     */
    private void replyOption(String arg, String accepted, FtpRequest request, FtpWriter out) throws IOException {
        // A null or empty argument gets 504; for "AN", 'A' is found in "AI" and the reply is 200.
        if (arg != null && arg.length() > 0 && accepted.indexOf(Character.toUpperCase(arg.charAt(0))) != -1) {
            out.write(mFtpStatus.getResponse(200, request, null));
        } else {
            out.write(mFtpStatus.getResponse(504, request, null));
        }
    }

    /**
     * PORT h1,h2,h3,h4,p1,p2
     */
    private void doPORT(FtpRequest request, FtpWriter out) throws IOException {
        String[] parts = new String[6];
        int n = 0;
        java.util.StringTokenizer st = new java.util.StringTokenizer(request.getArgument() == null ? "" : request.getArgument(), ",");
        // At most six comma-separated tokens are read; extra ones are ignored, and fewer than six
        // get 501 below.
        while (st.hasMoreTokens() && n < 6) {
            parts[n++] = st.nextToken().trim();
        }
        try {
            if (n != 6) {
                throw new IllegalArgumentException();
            }
            String addr = parts[0] + "." + parts[1] + "." + parts[2] + "." + parts[3];
            int port = Integer.parseInt(parts[4]) * 256 + Integer.parseInt(parts[5]);
            mDataConnection.setPortCommand(addr, port);
            out.write(mFtpStatus.getResponse(200, request, null));
        } catch (Exception ex) {
            out.write(mFtpStatus.getResponse(501, request, null));
        }
    }

    /**
     * LIST and NLST of a directory (or of one file); options such as "-la" are skipped.
     */
    private void doLIST(FtpRequest request, FtpWriter out, boolean namesOnly) throws IOException {
        String arg = request.getArgument();
        // Leading option words are dropped one by one: "-la /docs" becomes "/docs", and "-l" alone
        // becomes null, as if no argument had been given.
        while (arg != null && arg.startsWith("-")) {
            int sep = arg.indexOf(' ');
            arg = sep == -1 ? null : arg.substring(sep + 1).trim();
        }
        // The client path is made absolute, then mapped to a file URL.
        String url = getVirtualDirectory().getPhysicalName(getVirtualDirectory().getAbsoluteName(arg));
        StringBuffer sb = new StringBuffer();
        FileConnection fc = (FileConnection) Connector.open(url, Connector.READ);
        try {
            // A missing path gets 550 on the control connection and no data transfer; the finally
            // still closes fc.
            if (!fc.exists()) {
                out.write(mFtpStatus.getResponse(550, request, null));
                return;
            }
            if (fc.isDirectory()) {
                // The connection is reopened on the URL ending in '/', the directory form, before
                // its entries are listed.
                fc.close();
                String dirUrl = url.endsWith("/") ? url : url + "/";
                fc = (FileConnection) Connector.open(dirUrl, Connector.READ);
                for (Enumeration e = fc.list(); e.hasMoreElements();) {
                    String name = (String) e.nextElement();
                    if (namesOnly) {
                        // list() marks directories with a trailing '/', which NLST drops.
                        sb.append(name.endsWith("/") ? name.substring(0, name.length() - 1) : name).append("\r\n");
                    } else {
                        // Each LIST entry is opened on its own to read its size and date, and
                        // closed right after.
                        FileConnection entry = (FileConnection) Connector.open(dirUrl + name, Connector.READ);
                        try {
                            appendListLine(sb, entry, name);
                        } finally {
                            entry.close();
                        }
                    }
                }
            } else if (namesOnly) {
                sb.append(fc.getName()).append("\r\n");
            } else {
                appendListLine(sb, fc, fc.getName());
            }
        } finally {
            fc.close();
        }
        // The listing is built in memory first, so the file connection is closed before the
        // transfer starts; the text is sent as UTF-8.
        sendData(new java.io.ByteArrayInputStream(sb.toString().getBytes("UTF-8")), request, out);
    }

    /**
     * One line in the format of "ls -l".
     */
    private static void appendListLine(StringBuffer sb, FileConnection fc, String name) throws IOException {
        // A trailing '/' marks a directory; it is cut from the shown name, and the size is shown
        // as 0.
        boolean dir = name.endsWith("/");
        if (dir) {
            name = name.substring(0, name.length() - 1);
        }
        String size = String.valueOf(dir ? 0 : fc.fileSize());
        // Rights, link count, owner and group are fixed text, the same for every entry.
        sb.append(dir ? 'd' : '-').append("rw-rw-rw-   1 user     group    ");
        // The size is right-aligned in 12 columns: size 1234 gets 8 spaces before it.
        for (int i = size.length(); i < 12; i++) {
            sb.append(' ');
        }
        sb.append(size).append(' ');
        sb.append(DateUtils.getUnixDate(new Date(fc.lastModified()))).append(' ');
        sb.append(name).append("\r\n");
    }

    /**
     * The commands on a named file (STOU: on a new name in the current directory).
     */
    private void doFileCommand(String commandName, FtpRequest request, FtpWriter out, long restOffset)
            throws IOException {
        VirtualDirectory vdir = getVirtualDirectory();
        // For STOU the argument may be null; name and url are then replaced below.
        String name = vdir.getAbsoluteName(request.getArgument());
        String url = vdir.getPhysicalName(name);
        FileConnection fc = null;
        try {
            if (commandName.equals("STOU")) {
                String dir = vdir.getAbsoluteName(null);
                for (int i = 0;; i++) {
                    // Names are "ftp", the current time in milliseconds, '_' and a try counter,
                    // placed in the current directory; the counter gives a new name when a file of
                    // that name exists, even within the same millisecond.
                    name = (dir.endsWith("/") ? dir : dir + "/") + "ftp" + System.currentTimeMillis() + "_" + i;
                    url = vdir.getPhysicalName(name);
                    fc = (FileConnection) Connector.open(url, Connector.READ_WRITE);
                    if (!fc.exists()) {
                        break;
                    }
                    // Each existing candidate is closed before the next is opened; the loop ends
                    // with fc open on the first free name.
                    fc.close();
                }
            } else {
                // RETR, SIZE and MDTM only read and open with READ; every other command opens with
                // READ_WRITE.
                fc = (FileConnection) Connector.open(url, commandName.equals("RETR") || commandName.equals("SIZE")
                        || commandName.equals("MDTM") ? Connector.READ : Connector.READ_WRITE);
            }
            boolean exists = fc.exists();
            // isFile is false both for a missing path and for a directory.
            boolean isFile = exists && !fc.isDirectory();

            if (commandName.equals("RETR")) {
                if (!isFile) {
                    out.write(mFtpStatus.getResponse(550, request, null));
                    return;
                }
                // fc is closed before the listener runs and reopened afterwards, so no connection
                // on the file is held during the callback.
                fc.close();
                if (mListener != null) {
                    mListener.onBeforeRetr(url);
                }
                fc = (FileConnection) Connector.open(url, Connector.READ);
                InputStream is = fc.openInputStream();
                try {
                    // skip may move less than asked, so it is repeated; it stops once skip returns
                    // 0, so an offset of 10000 on a 4000-byte file sends no bytes.
                    long skip = restOffset;
                    while (skip > 0) {
                        long n = is.skip(skip);
                        if (n <= 0) {
                            break;
                        }
                        skip -= n;
                    }
                    sendData(is, request, out);
                } finally {
                    is.close();
                }
            } else if (commandName.equals("STOR") || commandName.equals("APPE") || commandName.equals("STOU")) {
                // A directory cannot be a transfer target and gets 550; a missing path is created
                // below.
                if (exists && !isFile) {
                    out.write(mFtpStatus.getResponse(550, request, null));
                    return;
                }
                OutputStream os;
                // APPE on an existing file writes from its current size, REST on an existing file
                // writes from that offset, and otherwise any old file is deleted and a new empty
                // one created, so STOR replaces the content.
                if (commandName.equals("APPE") && exists) {
                    os = fc.openOutputStream(fc.fileSize());
                } else if (restOffset > 0 && exists) {
                    os = fc.openOutputStream(restOffset);
                } else {
                    if (exists) {
                        fc.delete();
                    }
                    fc.create();
                    os = fc.openOutputStream();
                }
                try {
                    // STOU's 250 with the new name goes out only after a complete transfer, and
                    // receiveData leaves out 226 for it.
                    if (receiveData(os, request, out) && commandName.equals("STOU")) {
                        out.write(mFtpStatus.getResponse(250, request, new String[] { name }));
                    }
                } finally {
                    os.close();
                }
            } else if (commandName.equals("SIZE")) {
                if (isFile) {
                    // SIZE answers 213 with the byte count, for files only.
                    out.write(mFtpStatus.getResponse(213, request, new String[] { String.valueOf(fc.fileSize()) }));
                } else {
                    out.write(mFtpStatus.getResponse(550, request, null));
                }
            } else if (commandName.equals("MDTM")) {
                if (exists) {
                    // MDTM is answered for directories as well as files, since only existence is
                    // checked.
                    out.write(mFtpStatus.getResponse(213, request,
                            new String[] { DateUtils.toYyyyMMddHHmmss_SSS(new Date(fc.lastModified())) }));
                } else {
                    out.write(mFtpStatus.getResponse(550, request, null));
                }
            } else if (commandName.equals("DELE")) {
                // DELE removes only files; a directory or a missing path gets 450.
                if (isFile) {
                    fc.delete();
                    out.write(mFtpStatus.getResponse(250, request, null));
                } else {
                    out.write(mFtpStatus.getResponse(450, request, null));
                }
            } else if (commandName.equals("MKD")) {
                if (exists) {
                    // 521 when anything of that name exists, file or directory.
                    out.write(mFtpStatus.getResponse(521, request, new String[] { name }));
                } else {
                    fc.close();
                    // The directory is created through a connection reopened on the URL ending in
                    // '/'.
                    fc = (FileConnection) Connector.open(url + "/", Connector.READ_WRITE);
                    fc.mkdir();
                    out.write(mFtpStatus.getResponse(257, request, new String[] { name }));
                }
            } else if (commandName.equals("RMD")) {
                // RMD takes only directories, again through the URL ending in '/'.
                if (exists && !isFile) {
                    fc.close();
                    fc = (FileConnection) Connector.open(url + "/", Connector.READ_WRITE);
                    fc.delete();
                    out.write(mFtpStatus.getResponse(250, request, new String[] { name }));
                } else {
                    out.write(mFtpStatus.getResponse(550, request, null));
                }
            } else if (commandName.equals("RNFR")) {
                if (exists) {
                    // The source URL stays until the next RNTO takes it, even across other
                    // commands.
                    mRenameFrom = url;
                    out.write(mFtpStatus.getResponse(350, request, null));
                } else {
                    out.write(mFtpStatus.getResponse(550, request, null));
                }
            } else if (commandName.equals("RNTO")) {
                String from = mRenameFrom;
                // Cleared whatever the outcome, so a failed RNTO needs a new RNFR.
                mRenameFrom = null;
                // slash ends the target's directory part: with url ".../a/new.txt", from must
                // start with ".../a/" and have no further '/', so ".../a/old.txt" passes, while
                // ".../b/old.txt" or an existing target gets 553.
                int slash = url.lastIndexOf('/');
                if (from == null) {
                    out.write(mFtpStatus.getResponse(503, request, null));
                } else if (exists || !from.startsWith(url.substring(0, slash + 1))
                        || from.indexOf('/', slash + 1) != -1) {
                    // FileConnection renames only within a directory
                    out.write(mFtpStatus.getResponse(553, request, null));
                } else {
                    fc.close();
                    // A directory source is reopened in its form ending in '/' before the rename.
                    fc = (FileConnection) Connector.open(from, Connector.READ_WRITE);
                    if (fc.isDirectory()) {
                        fc.close();
                        fc = (FileConnection) Connector.open(from + "/", Connector.READ_WRITE);
                    }
                    // rename takes only the new last name, the part after the target's last '/'.
                    fc.rename(url.substring(slash + 1));
                    out.write(mFtpStatus.getResponse(250, request, null));
                }
            } else {
                // Any other command reaching here gets 502.
                out.write(mFtpStatus.getResponse(502, request, null));
            }
        } catch (IOException ex) {
            // An I/O error in any file step is logged and answered with 550.
            mConfig.getLogger().warn(ex);
            out.write(mFtpStatus.getResponse(550, request, null));
        } finally {
            if (fc != null) {
                // Closes whichever connection fc holds at the end, also after the early 550
                // returns.
                fc.close();
            }
        }
    }

    /**
     * Sends the stream over the data connection, with the replies 150 and 226 (or 425/426).
     */
    private void sendData(InputStream is, FtpRequest request, FtpWriter out) throws IOException {
        // 150 goes out before the data socket is fetched, so a missing socket gives 150 followed
        // by 425.
        out.write(mFtpStatus.getResponse(150, request, null));
        SocketConnection soc = mDataConnection.getDataSocket();
        if (soc == null) {
            out.write(mFtpStatus.getResponse(425, request, null));
            return;
        }
        try {
            OutputStream os = soc.openOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at the end of the stream, which ends the loop; each chunk's size
                // is passed to dataTransferred.
                while ((n = is.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                    dataTransferred(n);
                }
                os.flush();
            } finally {
                // The data stream is closed before 226 is written; the caller closes is.
                os.close();
            }
            out.write(mFtpStatus.getResponse(226, request, null));
        } catch (IOException ex) {
            mConfig.getLogger().warn(ex);
            // A failure during the transfer is logged and answered with 426.
            out.write(mFtpStatus.getResponse(426, request, null));
        } finally {
            // The data socket is closed in every outcome, including the 426 case.
            mDataConnection.closeDataSocket();
        }
    }

    /**
     * Writes what arrives over the data connection to os, with the replies 150 and 226 (or
     * 425/426); for STOU the caller replies 250 in place of 226.
     * @return true if the whole transfer arrived
     */
    private boolean receiveData(OutputStream os, FtpRequest request, FtpWriter out) throws IOException {
        // As in sendData, 150 comes first, so a missing socket gives 150 followed by 425.
        out.write(mFtpStatus.getResponse(150, request, null));
        SocketConnection soc = mDataConnection.getDataSocket();
        if (soc == null) {
            out.write(mFtpStatus.getResponse(425, request, null));
            return false;
        }
        try {
            InputStream is = soc.openInputStream();
            try {
                byte[] buffer = new byte[4096];
                int n;
                // The loop ends when the client closes its side and read returns -1.
                while ((n = is.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                    dataTransferred(n);
                }
                os.flush();
            } finally {
                is.close();
            }
            // For STOU the closing reply, 250, is written by doFileCommand.
            if (!request.getCommand().equals("STOU")) {
                out.write(mFtpStatus.getResponse(226, request, null));
            }
            // True only when the data ran to its end without an I/O error.
            return true;
        } catch (IOException ex) {
            mConfig.getLogger().warn(ex);
            out.write(mFtpStatus.getResponse(426, request, null));
            // false after 426, so STOU sends no 250.
            return false;
        } finally {
            mDataConnection.closeDataSocket();
        }
    }
}
