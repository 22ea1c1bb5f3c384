package fendelor.gui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Schnittstelle für Aktionen auf Oberflächen-Elemente, die über den
 * {@link fendelor.gui.CommandListenerAsyncAdapter CommandListenerAsyncAdapter} asynchron ausgeführt werden.
 * <p>
 * Das Event wird verworfen, solange der Adapter noch eine vorherige Aktion bearbeitet.
 * Mit {@link CommandListenerAsyncAdapter#setErrorInfo(String) setErrorInfo(desc)}
 * kann eine Beschreibung gesetzt werden, die bei einer Exception protokolliert wird.
 *
 * @see fendelor.gui.CommandListenerAsyncAdapter
 */
public interface CommandListenerAsync {
    /**
     * wird asynchron ausgeführt und darf Ausnahmen verursachen.
     *
     * @param dispatcher Dispatcher
     * @param cmd        Kommando
     * @param disp       das auslösende Objekt
     * @throws Exception wird vom Dispatcher protokolliert
     */
    void commandActionAsync(CommandListenerAsyncAdapter dispatcher, Command cmd, Displayable disp) throws Exception;
}
