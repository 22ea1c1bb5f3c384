package onyx.ftp.server;

/**
 * One command line of the client: the verb (upper case) and its argument.
 */
public class FtpRequest {

    private String mCommand;

    private String mArgument;

    public FtpRequest(String line) {
        line = line.trim();
        int sep = line.indexOf(' ');
        if (sep == -1) {
            mCommand = line.toUpperCase();
        } else {
            mCommand = line.substring(0, sep).toUpperCase();
            mArgument = line.substring(sep + 1).trim();
            if (mArgument.length() == 0) {
                mArgument = null;
            }
        }
    }

    public String getCommand() {
        return mCommand;
    }

    /**
     * @return the argument, or null if the line has none
     */
    public String getArgument() {
        return mArgument;
    }
}
