/*
 * Dialogs that are shown with a completion callback and a shared hash.
 */
package fendelor.license.payment;

import fendelor.util.MyHashtable;

public interface IDialog {
    public abstract void show(IDialogFinished finishedCallback, MyHashtable hash);
}
