/*
 * Shows a form where the user picks a movement type and switches statistic values on or off, while
 * the value texts keep refreshing. showDisplayable makes the form current and starts an Updater
 * thread. Every 1.5 seconds that thread queues run() on the display, and run() pushes fresh
 * formatted values into the checkbox list. On Back, the checkbox states are written to the
 * provider and the overlay is told. Then the volatile flag is cleared and control returns to the
 * stored dialog. The flag and the recorded thread together stop stale updaters.
 */
package fendelor.statistic.gui;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

import fendelor.gui.DisplayWrapper;
import fendelor.gui.GuiMaster;
import fendelor.statistic.AStatisticValue;
import fendelor.statistic.IStatisticProvider;
import fendelor.statistic.StatisticProvider;
import fendelor.util.Icons;

public class StatisticProperty extends Form 
							   implements CommandListener,
							   			  ItemStateListener,
							   			  Runnable {
	private Command mCmdBack = null;
	private MultiLineChoice mChoice = null;
	private Object[] mStatisticValues = null;
	private volatile boolean mThreadLoop = false;
	private volatile Thread mUpdaterThread = null;
	private StatisticProperty mMe = null;
	private IStatisticOverlay mOverlay = null;
	private Object mDialog = null;
	private IStatisticProvider mStatisticProvider = null;
	
	public StatisticProperty(String title, IStatisticOverlay _overlay, Object _dialog) {
		super(title);
		init();
		// Lets the inner Updater hand the outer form to callSerially as the Runnable.
		mMe = this;
		mOverlay = _overlay;
		mDialog = _dialog;
		mStatisticProvider = StatisticProvider.getInstance();
	}

	public void itemStateChanged(Item item) {
	}
	
	public void commandAction(Command c, Displayable d) {
		if(c == mCmdBack) {
			// Checkbox i is paired with mStatisticValues[i], so the names and values from the
			// provider must come in the same order.
			boolean[] types = mChoice.isCheckBoxEnabled();

			for (int i = 0; i < types.length; ++i) {
				if (types[i]) {
					mStatisticProvider.enableStatisticValue(((AStatisticValue)mStatisticValues[i]).getKey());
				} else {
					mStatisticProvider.disableStatisticValue(((AStatisticValue)mStatisticValues[i]).getKey());
				}
			}
			// Called after every key is enabled or disabled, so the overlay sees the final set.
			mOverlay.valueChange();
			mThreadLoop = false;
			hide();
		}
	}

	private void init() {
		mCmdBack = new Command("Zur\u00fcck", Command.BACK, 1);
		addCommand(mCmdBack);
		setCommandListener(this);
		// The anonymous listener below replaces this one, so the form's own itemStateChanged
		// receives no events.
		setItemStateListener(this);

		mStatisticValues = StatisticProvider.getInstance().getStatistcValues(2);
		String[] elements = StatisticProvider.getInstance().getStatistiValuesName(2);
		boolean[] enabled = StatisticProvider.getInstance().getStatisticValuesEnabled();
		
		ChoiceGroup ch = new ChoiceGroup("Aktivit\u00e4t", ChoiceGroup.POPUP);
		ch.append("Wandern", Icons.getIcon("wandern.png"));
		ch.append("Biken", Icons.getIcon("rad.png"));
		
		ItemStateListener listener = new ItemStateListener() {
            public void itemStateChanged(Item item) {
                if (item instanceof ChoiceGroup) {
                    final ChoiceGroup ch = (ChoiceGroup) item;
                    
                    // No selection - do not handle the item
                    if (ch.getSelectedIndex() != -1) {
                        StatisticGeneralSettings.getInstance().setMovementType(ch.getSelectedIndex());
                    }
                }
            }
        };
   
        // Replaces this form as item state listener
        setItemStateListener(listener);
        // Indices follow the append order, 0 for hiking and 1 for biking. In MIDP a programmatic
        // selection does not call the item state listener.
        ch.setSelectedIndex(StatisticGeneralSettings.getInstance().mMovementType, true);
        
        append(ch);
		mChoice = new MultiLineChoice(elements, enabled, elements);
		append(mChoice);
	}
	
	public void hide() {
		Displayable curDisp = GuiMaster.getDefaultDisplay().getCurrent();
		if (curDisp != null) {
			// Clears the ticker on whatever is showing before switching back to mDialog.
			curDisp.setTicker(null);
		}
		mThreadLoop = false;
		GuiMaster.getDefaultDisplay().setCurrent(mDialog);
	}
	
	public void showDisplayable() {
		GuiMaster.getDefaultDisplay().setCurrent(this);
		// While an updater is running, showing the form again starts no second thread. After hide
		// clears the flag, a new one is started.
		if (!mThreadLoop) {
			mThreadLoop = true;
			Thread updater = new Thread(new Updater());
			// Set before start, so the new loop's identity check passes and an older updater that
			// is still sleeping exits on its next check.
			mUpdaterThread = updater;
			updater.start();
		}
	}
	
	// Refreshes the formatted statistic values, called serially on the display
	public void run() {
	
	 	// Sized and ordered like mStatisticValues, so each text lands on its matching checkbox
	 	// line.
	 	String[] update = new String[mStatisticValues.length];
		for (int i = 0; i < update.length; ++i) {
			update[i] = ((AStatisticValue)mStatisticValues[i]).getFromatedValue();
		}
		mChoice.update(update);

	}
	
	/**
	 * Reads the volatile flag that Updater polls.
	 */
	private boolean isAlive() {
		return mThreadLoop;
	}

	/**
	 * Periodically schedules the refresh of the statistic values while the form is shown
	 */
	public class Updater implements Runnable {
	
		public void run() {
			// The loop ends when hide or Back clears the flag, or when a newer updater takes over.
			// Because of the sleep, one more refresh may still be queued afterwards.
			while (isAlive() && mUpdaterThread == Thread.currentThread()) {
				DisplayWrapper d = GuiMaster.getDefaultDisplay();
				if (d != null && d.mDisplay != null) {
					d.mDisplay.callSerially(mMe);
				}
				try {
					// If interrupted, the trace is printed and the loop checks its conditions
					// again at once.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
