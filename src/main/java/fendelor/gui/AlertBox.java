/*
 * Static helpers that put dialogs on the shared default display: timed and confirming alerts,
 * yes/no and OK forms, choice and list screens, a progress form with a cancel command, toasts, and
 * platform or route requests. Alerts are shown with setCurrent(alert, next), so the display
 * returns to the screen that was current. Forms and lists replace the current screen and leave
 * navigation to the caller's listener. Several helpers build their screen inside callSerially;
 * AlertInfo links a running task to a progress form, carrying text in and a cancel flag out.
 */
package fendelor.gui;

import android.graphics.drawable.BitmapDrawable;
import android.widget.Toast;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

import onyx.services.IRouteService;
import onyx.services.ServiceManager;

import fendelor.apps.common.Application;
import fendelor.location.Coordinate;
import fendelor.util.Icons;
import fendelor.util.Log;

public class AlertBox {

	public static final int AUTO_CONST_8 = -1357194210;
	/**
	 * Shared command instances, so a listener can compare the command it receives with these
	 * fields by identity, as showInfoExitInternal does with EXIT.
	 */
	public static Command NO = new Command("Nein", Command.CANCEL, 2);
	public static Command YES = new Command("Ja", Command.OK, 1);
	public static Command HELP = new Command("Hilfe", Command.ITEM, 4);
	public static Command EXIT = new Command("Exit", Command.EXIT, 3);
	public static Command CANCEL = new Command("Abbrechen", Command.ITEM, 3);
	public static Command CONTINUING = new Command("Weiter", Command.OK, 1);
	public static Command OK = new Command("OK", Command.OK, 1);

	static public void showInfo(final String info, final String msg) {
		if (GuiMaster.getDefaultDisplay() != null) {
			// Built on the UI thread like showChoice: an Alert is an Android dialog, which a
			// worker thread (e.g. the licence clearing) cannot create.
			GuiMaster.callSerially(new Runnable() {
				public void run() {
			Alert alert = new Alert(info, msg, Icons.getIcon("logo.png"),
					AlertType.CONFIRMATION);
			// Closes itself after 10 seconds, and the display then returns to the screen that was
			// current when the runnable ran.
			alert.setTimeout(10 * 1000);
			(GuiMaster.getDefaultDisplay()).setCurrent(alert,
					GuiMaster.getDefaultDisplay().getCurrent());
				}
			});
		}
	}

	static public void showInfo(final String info, final String msg,
			Displayable prev) {
		// Adds a back command but no exit command, with the store flag false; when prev is null
		// nothing is shown, because a back target is required.
		showInfoExitInternal(info, msg, prev, true, false, false);
	}

	static public void showInfo2(final String info, final String msg) {
		if (GuiMaster.getDefaultDisplay() != null) {
			Display.This.callSerially(new Runnable() {
				public void run() {
					// A single toast is reused: if one already exists it gets the new text and
					// duration instead of a second toast being created.
					if (Display.This.mToast != null) {
						Display.This.mToast.setText(info + "\n" + msg);
						Display.This.mToast.setDuration(Toast.LENGTH_LONG);
					} else {
						Display.This.mToast = Toast.makeText(
								MIDlet.mContext, info + "\n" + msg,
								Toast.LENGTH_LONG);
					}
					Display.This.mToast.show();
				}
			});

		}
	}

	static public void showInfo2(final String info, final String msg,
			final int timeout) {
		if (GuiMaster.getDefaultDisplay() != null) {
			// On the UI thread like showInfo: the zoom threads (licence refusal) call this.
			GuiMaster.callSerially(new Runnable() {
				public void run() {
			Alert alert = new Alert(info, msg, null, AlertType.INFO);
			// timeout is in milliseconds, as Alert.setTimeout expects; Alert.FOREVER keeps the
			// alert up until it is dismissed.
			alert.setTimeout(timeout);
			(GuiMaster.getDefaultDisplay()).setCurrent(alert,
					(GuiMaster.getDefaultDisplay()).getCurrent());
				}
			});
		}
	}

	public static void showInfoExit(final String info, final String msg) {
		if (GuiMaster.getDefaultDisplay() != null) {
			// Uses the current screen as the back target; if there is no current screen,
			// showInfoExitInternal shows nothing because add_back is true.
			showInfoExit(info, msg, GuiMaster.getDefaultDisplay().getCurrent(),
					true, false);
		}
	}

	public static void showInfoExit(String info, String msg,
			Displayable prev, boolean add_back, boolean store) {
		// Adds the exit command; store is passed to exitApplication when exit is chosen.
		showInfoExitInternal(info, msg, prev, add_back, store, true);
	}

	static public void showOK(String info, String msg, CommandListener l) {
		// Replaces the current screen with a form; without a listener the OK command has no
		// effect, so a caller that needs to leave the form must pass one.
		Form alert = new Form(info);
		alert.append(msg);
		alert.addCommand(OK);
		if (l != null) {
			alert.setCommandListener(l);
		}
		(GuiMaster.getDefaultDisplay()).setCurrent(alert);
	}

	public static void showYesNoForm(String info, String msg, CommandListener l) {
		Form alert = new Form(info);
		alert.append(msg);
		alert.addCommand(YES);
		alert.addCommand(NO);
		if (l != null) {
			alert.setCommandListener(l);
		}
		(GuiMaster.getDefaultDisplay()).setCurrent(alert);
	}

	public static void showYesNoTickerForm(String info, String msg,
			CommandListener l) {
		Form alert = new Form(info);
		alert.setTicker(null);
		alert.append(msg);
		alert.addCommand(YES);
		alert.addCommand(NO);
		if (l != null) {
			alert.setCommandListener(l);
		}
		(GuiMaster.getDefaultDisplay()).setCurrent(alert);
	}

	static public void showYesNo(final String info, String msg,
			CommandListener l) {
		if (GuiMaster.getDefaultDisplay() != null) {
			Alert alert = new Alert(info, msg, null, AlertType.CONFIRMATION);
			alert.addCommand(YES);
			alert.addCommand(NO);
			if (l != null) {
				alert.setCommandListener(l);
			}
			// Alert.FOREVER keeps the alert up until a command is chosen, so the listener decides
			// what happens next.
			alert.setTimeout(Alert.FOREVER);
			(GuiMaster.getDefaultDisplay()).setCurrent(alert,
					(GuiMaster.getDefaultDisplay()).getCurrent());
		}
	}

	static public void showYesNoLogo(String info, String msg, CommandListener l) {
		if (GuiMaster.getDefaultDisplay() != null) {
			Alert alert = new Alert(info, msg, Icons.getIcon("logo.png"),
					AlertType.CONFIRMATION);
			alert.addCommand(YES);
			alert.addCommand(NO);
			if (l != null) {
				alert.setCommandListener(l);
			}
			alert.setTimeout(Alert.FOREVER);
			(GuiMaster.getDefaultDisplay()).setCurrent(alert,
					(GuiMaster.getDefaultDisplay()).getCurrent());
		}
	}

	static public void showXxx(final String info, final String msg,
			final Command[] cmds, final CommandListener l) {
		if (GuiMaster.getDefaultDisplay() != null) {
			Alert alert = new Alert(info, msg, null, AlertType.CONFIRMATION);
			// cmds must be non-null; the commands are added in array order.
			for (int i = 0; i < cmds.length; i++) {
				alert.addCommand(cmds[i]);
			}
			if (l != null) {
				alert.setCommandListener(l);
			}
			alert.setTimeout(Alert.FOREVER);
			(GuiMaster.getDefaultDisplay()).setCurrent(alert,
					(GuiMaster.getDefaultDisplay()).getCurrent());
		}
	}

	static public void showInfoExit(final String info, final String msg,
			CommandListener l) {
		if (GuiMaster.getDefaultDisplay() != null) {
			Alert alert = new Alert(info, msg, null, AlertType.CONFIRMATION);
			// Continue and exit both go to the given listener, which must handle them; no default
			// handling is attached here.
			alert.addCommand(CONTINUING);
			alert.addCommand(EXIT);
			if (l != null) {
				alert.setCommandListener(l);
			}

			alert.setTimeout(Alert.FOREVER);
			(GuiMaster.getDefaultDisplay()).setCurrent(alert,
					(GuiMaster.getDefaultDisplay()).getCurrent());
		}
	}

	public static void showChoice(final String title, final Item[] items,
			final Image img, final CommandListener cl, final ItemStateListener il, final Command[] cmd) {
		Runnable r = new Runnable() {

			public void run() {
				if (GuiMaster.getDefaultDisplay() != null) {
					Form alert = new Form(title);
					// A null cmd array gives the form a single back command instead.
					if (cmd != null) {
                        for (int i = 0; i < cmd.length; i++) {
                            alert.addCommand(cmd[i]);
                        }
                    } else {
					    alert.addCommand(GuiMaster.BACK_CMD);
					}
					if (cl != null) {
						alert.setCommandListener(cl);
					}
					if (il != null) {
						alert.setItemStateListener(il);
					}
					if (img != null) {
                        // The image's bitmap is wrapped as an Android drawable and used as the
                        // form icon.
                        alert.setIcon(new BitmapDrawable(img.mBitmap));
					}
					// items must be non-null; they are appended in array order.
					for (int i = 0; i < items.length; i++) {
						alert.append(items[i]);
					}
					(GuiMaster.getDefaultDisplay()).setCurrent(alert);
				}
			}
		};
		GuiMaster.callSerially(r);
	}

	/**
	 * Shows progress alert.
	 * 
	 * @param title
	 *            Title of the alert
	 * @param ticker
	 *            Ticker text of the alert
	 * @param info
	 *            Set to cancelled when the cancel-command is invoked
	 */
	public static void showProgress(final String title, final String ticker,
			final AlertInfo info) {
		// Default listener: any command on the progress form sets the cancel flag and removes the
		// ticker. The caller must poll info.mIsCancel and close the form itself.
		showProgress(title, ticker, new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				info.mIsCancel = true;
				d.setTicker(null);
			}
		}, info);
	}

	/**
	 * Shows progress alert with cancel button.
	 * 
	 * @param title
	 *            Title of the alert
	 * @param ticker
	 *            Ticker text of the alert
	 * @param cl
	 *            Listener for events generated by the cancel-command
	 * @param info
	 *            Holds the message text (info.mTxt).
	 */
	public static void showProgress(final String title, final String ticker,
			final CommandListener cl, final AlertInfo info) {
		Runnable r = new Runnable() {

			public void run() {
				if (GuiMaster.getDefaultDisplay() != null) {
					// The form title stays empty; title becomes the label of the StringItem held
					// in info.mItem, which setInfo later updates.
					Form alert = new Form("");
					alert.setTicker(null);
					alert.addCommand(CANCEL);
					info.mItem = new StringItem(title, "");
					alert.append(info.mItem);
					if (cl != null) {
						alert.setCommandListener(cl);
					}
					(GuiMaster.getDefaultDisplay()).setCurrent(alert);
					alert.setTicker(new Ticker(ticker));
				}
			}
		};
		GuiMaster.callSerially(r);
	}

	public static void showList(final String title, final String[] items,
			final CommandListener l, final Image img) {
		Runnable r = new Runnable() {

			public void run() {
				if (GuiMaster.getDefaultDisplay() != null) {
					// An IMPLICIT list reports a selection to the listener as List.SELECT_COMMAND;
					// every entry gets the same image.
					List alert = new List(title, List.IMPLICIT);
					alert.addCommand(GuiMaster.BACK_CMD);
					for (int i = 0; i < items.length; i++) {
						alert.append(items[i], img);
					}
					if (l != null) {
						alert.setCommandListener(l);
					}
					(GuiMaster.getDefaultDisplay()).setCurrent(alert);
				}
			}
		};
		GuiMaster.callSerially(r);
	}

	private static void showInfoExitInternal(final String info,
			final String msg, final Displayable prev, final boolean add_back,
			final boolean store, final boolean addexit) {
		// Shown only when there is a screen to go back to or no back command is wanted. For
		// example, add_back true with a null prev returns without showing anything.
		if (prev != null || !add_back) {
			Alert alert = new Alert(info, msg, null,
					AlertType.CONFIRMATION);
			if (add_back) {
				alert.addCommand(new Command("Zurück", Command.ITEM, 1));
			}
			if (addexit) {
				alert.addCommand(EXIT);
			}
			// Exit ends the application, passing the store flag; any other command, such as
			// Zurück, returns to prev if there is one.
			alert.setCommandListener(new CommandListener() {
				public void commandAction(Command c, Displayable d) {
					if (c == EXIT) {
						Application.getInstance().exitApplication(store);
					} else if (prev != null) {
						GuiMaster.getDefaultDisplay().setCurrent(prev);
					}
				}
			});
			alert.setTimeout(Alert.FOREVER);
			(GuiMaster.getDefaultDisplay()).setCurrent(alert, prev);
		}
	}

	/**
	 * Class for storing the alert box message and checking for cancellation.
	 */
	public static class AlertInfo implements Runnable {
		/**
		 * Text to display - set through setInfo(), which updates the shown
		 * alert box.
		 */
		private String mTxt;

		/**
		 * Used internally.
		 */
		private StringItem mItem;

		/**
		 * mIsCancel can be set from the outside to indicate the cancellation of
		 * the current operation.
		 */
		public boolean mIsCancel;

		/**
		 * Runs on the UI thread through callSerially and copies the latest text into the progress
		 * item. It does nothing while mItem is null, that is, before a progress form has been
		 * built for this info.
		 */
		public void run() {
			if (mItem != null)
				mItem.setText(mTxt);
		}

		/**
		 * Sets information to be displayed in the alert box.
		 * 
		 * @param txt
		 *            Text to display
		 */
		public void setInfo(String txt) {
			// Stores the text and then queues run. If several calls come in quickly, each queued
			// run shows whatever text is current when it executes, so intermediate texts can be
			// skipped.
			mTxt = txt;
			GuiMaster.callSerially(this);
		}
	};

	public static void showIntent(final String url) {
		try {
			// Hands the URL to the platform; failures are only logged, so the caller gets no
			// signal.
			Application.getInstance().getMidlet().platformRequest(url);
		} catch (Exception ex) {
			Log.logErrorNoUi("platformRequest", ex);
		}
	}

	public static void showIntentGeo(Coordinate start, Coordinate end) {
		try {
			IRouteService routeService = ServiceManager.me().getRouteService();
			// A missing route service is turned into an exception so that it is logged like a
			// failed request. start and end are passed to startRoute, with its first two arguments
			// null.
			if(routeService == null)
				throw new Exception("Navigation wird nicht unterstützt!");
			routeService.startRoute(null, null, start, end);
		} catch (Exception ex) {
			Log.logErrorNoUi("platformRequestGeo", ex);
		}
	}
}
