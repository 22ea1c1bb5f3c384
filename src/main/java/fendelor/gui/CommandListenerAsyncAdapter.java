package fendelor.gui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import fendelor.util.Executor;
import fendelor.util.Log;

/**
 * Dispatcher für Aktionen auf Oberflächen-Elemente, die asynchron
 * über den Executor ausgeführt werden.
 */
public class CommandListenerAsyncAdapter implements CommandListener, Runnable {

    
    private CommandListenerAsync mCommandListener;
    /**
     * Set when a command is dispatched and cleared after run. Commands arriving meanwhile are
     * dropped, not queued.
     */
    private volatile boolean mInUse = false;
    private String mInfo;
    private Command mCommand;
    private Displayable mDisplayable;

    public static final int AUTO_CONST_9 = (-474475045);

    /**
     * Erzeugt den Commanddispatcher
     *
     * @param commandListener der ausgeführt wird
     */
    public CommandListenerAsyncAdapter(CommandListenerAsync commandListener) {
        mCommandListener = commandListener;
    }

    /**
     * Erzeugt den Commanddispatcher, der den Thread ausführt
     *
     * @param commandListener der ausgeführt wird
     * @param cmd             das Commando
     * @param disp            das Display, das den Action-Befehl auslöste
     */
    private CommandListenerAsyncAdapter(CommandListenerAsync commandListener, Command cmd, Displayable disp) {
        mCommandListener = commandListener;
        mCommand = cmd;
        mDisplayable = disp;
    }

    /**
     * setzt Info, falls die Abarbeitung der Meth fehlschlägt!
     *
     * @param info Info
     */
    public void setErrorInfo(String info) {
        mInfo = info;
    }

    public void run() {
        if (mCommandListener != null) {
            try {
                mCommandListener.commandActionAsync(this, mCommand, mDisplayable);
            } catch (Exception e) {
                Log.logError((mInfo == null ? "Fehler" : mInfo), e);
            }
            // Cleared whether the listener returned or threw, so the next command is accepted.
            // With a null listener the flag stays true and later commands are dropped.
            mInUse = false;
        }
    }

    /*
     * Startet die Aktion asynchron, sofern nicht noch eine vorherige läuft.
     */
    public void commandAction(Command c, Displayable d) {
        if (!mInUse) {
            mInUse = true;
            // Reset per command so that info set during a previous run is not logged for this one.
            mInfo = null;
            mCommand = c;
            mDisplayable = d;
            // This same instance is the Runnable, and run reads the command and displayable stored
            // just above.
            Executor.exec(this);
        }
    }
}
