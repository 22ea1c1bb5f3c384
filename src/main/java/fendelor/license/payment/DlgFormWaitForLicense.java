/*
 * Shows a waiting screen while a license is obtained after a payment order and finishes once a
 * license arrives or an error is reported. show records the start time, then installs a license
 * already present under "license" in the hash, or schedules a delayed poll. The poll runs the
 * callback on the GUI thread with FINISHED_MORE_DATA and the shared hash, and onMoreData handles
 * the next reply. onMoreData ends with FINISHED_ERR on an "error" entry, installs a hex-encoded
 * license and ends OK or ERR, and otherwise schedules another poll. hide also cancels the timer.
 */
package fendelor.license.payment;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Ticker;

import fendelor.gui.GuiMaster;
import fendelor.license.LicenseManager;
import fendelor.util.Executor;
import fendelor.util.Log;
import fendelor.util.MyHashtable;
import fendelor.util.Runnable2RunnableWithParams;
import fendelor.util.RunnableWithParams;
import fendelor.util.StringHelper;

public class DlgFormWaitForLicense extends DlgForm implements RunnableWithParams { //This class implements CommandListener
    private String mErrorText;
    private long mStartTime;

    /**
     * Execution modes for execOperation: GUI thread through callSerially or a worker through
     * Executor.
     */
    private static final int GuiThread = 1, WorkerThread = 2;

    private static final int OperationTryGetLicense = 1
                             , OperationAskUser     = 2
                             , OperationShowError   = 3;

    /**
     * Seconds; replaced by the constructor's timeout string when it is non-empty, and a
     * non-numeric string makes the constructor throw NumberFormatException.
     */
    private int mWaitTimeout = 30;

    /**
     * Seconds between polls; the timer delay is this value times 1000 ms.
     */
    private int mTestIntervall = 5;

    private int mCurrentExecState = GuiThread;

    private Timer mTimer = new Timer();
    public DlgFormWaitForLicense(final String id, String title, String timeout) { //Constructor
        super(id, title);
        if (null != timeout && timeout.length() > 0)
            mWaitTimeout = Integer.parseInt(timeout);
        setTicker(new Ticker("Warte auf Lizenz..."));
        append("Es kann bis zu " + mWaitTimeout+ "s dauern, bis das Bezahlsytem Ihre Bestellung verarbeitet hat.");
    }

    /**
     * The start time is taken before the form is displayed; hash must not be null because it is
     * read directly.
     */
    public void show(IDialogFinished finishedCallback, MyHashtable hash) {
        mStartTime = System.currentTimeMillis();
        super.show(finishedCallback, hash);
        if (null != hash.get("license")) {
            onMoreData(hash);
        } else
            requestMoreDataDelayed();
    }
    public void hide() {
        super.hide();
        try {
            mTimer.cancel();
        } catch (Exception e) {}
    }
    /**
     * The "error" key is checked first, so a reply that carries both an error and a license ends
     * with FINISHED_ERR.
     */
    public void onMoreData(MyHashtable props) {
        if (null != props.get("error")) {
            hide();
            sendFinish(IDialogFinished.FINISHED_ERR, null);
        } else if (null != props.get("license")) {
            try {
                // The hex string is decoded to bytes; a null result from addLicense counts as an
                // invalid license.
                String result = LicenseManager.me().addLicense(StringHelper.hex2bytes((String)props.get("license")));
                if (null == result)
                    throw new Exception("Ungültige Lizenz.");
                hide();
                sendFinish(IDialogFinished.FINISHED_OK, null);
            } catch (Exception e) {
                Log.logError("Fehler beim Einspielen der Lizenz!", e);
                hide();
                sendFinish(IDialogFinished.FINISHED_ERR, null);
            }
        } else
            requestMoreDataDelayed();

    }

    /**
     * The task runs twice: the timer thread passes it to callSerially, and the second run on the
     * GUI thread sends FINISHED_MORE_DATA, so the callback always runs on the GUI thread.
     */
    private void requestMoreDataDelayed() {
        TimerTask timerTask = new TimerTask() {
            int count = 0;
            public void run() {
                if (count == 0) {
                    GuiMaster.callSerially(this);
                } else {
                    sendFinish(IDialogFinished.FINISHED_MORE_DATA, mResultHash);
                }
                ++count;
            }
        };
        mTimer.schedule(timerTask, mTestIntervall*1000);
    }

    /**
     * The operation code is boxed and given back to run; GuiThread mode rejects a positive delay,
     * WorkerThread passes no delay to Executor, and any other mode does nothing.
     */
    private void execOperation(int execMode, int operation, int delay) throws Exception {
        if (execMode == GuiThread) {
            if (delay > 0)
                throw new Exception("Delay not supported for executionMode==GuiThread!");
            GuiMaster.callSerially(new Runnable2RunnableWithParams(this, new Integer(operation)));
        } else if (execMode == WorkerThread) {
            Executor.exec(new Runnable2RunnableWithParams(this, new Integer(operation)));
        }
    }
    /**
     * Any exception is caught and its message kept in mErrorText, which OperationShowError later
     * logs.
     */
    public void run(Object param) {
        String licenseHex = null;
        try {
            int operation = ((Integer)param).intValue ();
            switch (operation) {
            case OperationTryGetLicense:
                {
                    // Whole seconds since show; a start 12,400 ms ago gives 12, which is under the
                    // default of 30.
                    int duration = (int)((System.currentTimeMillis()-mStartTime)/1000);
                    if (duration < mWaitTimeout) {
                        if (0 != 0) {
                            String result = LicenseManager.me().addLicense(StringHelper.hex2bytes(licenseHex));
                            if (null == result)
                                throw new Exception("Fehler beim Importieren der Lizenz!");
                            
                        } else
                            execOperation(WorkerThread, OperationTryGetLicense, mTestIntervall*1000);
                    }
                }
                break;

            case OperationAskUser:
                break;

            case OperationShowError:
                Log.logError(mErrorText);
                break;
            }
        } catch (Exception e) {
            mErrorText = e.getMessage();
        }
    }
     
}
