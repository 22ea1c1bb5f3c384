/*
 * Checked exception holding the file path, the enforced version and the version the server
 * reported; all three also go into the message text.
 */
package fendelor.io;

public class InvalidFileVersionException extends Exception {
    public String mFile;
    public int mEnforcedVersion;
    public int mActualVersion;

    public InvalidFileVersionException(String file, int enforced_version, int actual_file_version) {
        super("InvalidVersion: " + enforced_version + "!=" + actual_file_version + " file: " + file);
        mFile = file;
        mEnforcedVersion = enforced_version;
        mActualVersion = actual_file_version;
    }

}
