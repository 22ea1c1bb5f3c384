/*
 * Completion callback; the code says whether a dialog ended OK, with an error, or asks for more
 * data.
 */
package fendelor.license.payment;

import fendelor.util.MyHashtable;

public interface IDialogFinished {
    public static final int FINISHED_OK = 0;
    public static final int FINISHED_ERR = 1;
    public static final int FINISHED_MORE_DATA = 2;
    public abstract void onDialogFinished(int error_cde, MyHashtable hash);
}
