/*
 * Tests Form input wiring. Text entered into a TextField's EditText and a click on a ChoiceGroup
 * option reach the ItemStateListener, but a setString from code does not. Back on a form with an
 * EXIT command delivers that command. showForm attaches both listeners, which store the last item
 * and command in fields; each test then makes the form current itself.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import fendelor.testing.J2meTestRunner;

/** A settings form reports edits to its ItemStateListener; Back on the terms form declines. */
@RunWith(J2meTestRunner.class)
public class FormTest {
	private Display mDisplay;
	private Item mChanged;
	private Command mCommand;

	@Before
	public void setUp() {
		mDisplay = Display.getDisplay(Robolectric.buildActivity(TestMidlet.class).setup().get());
	}

	/**
	 * Despite its name, this only attaches the listeners and does not make the form current.
	 */
	private Form showForm(Form form) {
		form.setItemStateListener(new ItemStateListener() {
			public void itemStateChanged(Item item) {
				mChanged = item;
			}
		});
		form.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				mCommand = c;
			}
		});
		return form;
	}

	@Test
	public void editOfTextFieldReachesItemStateListener() {
		Form form = showForm(new Form("Allgemein"));
		TextField field = new TextField("Name", "alt", 32, 1);
		form.append(field);
		mDisplay.setCurrent(form);
		// A change made by code, not by the user, must not notify the listener, so mChanged stays
		// null.
		field.setString("gesetzt");
		assertNull(mChanged);

		((EditText) field.getChildAt(1)).setText("neu");
		// Setting text on the field's second child, its EditText, acts like a user edit: the
		// listener fires with the field, and getString follows the view's text.
		assertSame(field, mChanged);
		assertEquals("neu", field.getString());
	}

	@Test
	public void choiceOfChoiceGroupReachesItemStateListener() {
		Form form = showForm(new Form("Allgemein"));
		ChoiceGroup group = new ChoiceGroup("Art", Choice.EXCLUSIVE, new String[] { "a", "b" }, null);
		form.append(group);
		mDisplay.setCurrent(form);

		((android.widget.LinearLayout) group.getChildAt(1)).getChildAt(1).performClick();
		// Clicking the second option view inside the group's second child must select "b" and,
		// since the group is EXCLUSIVE, clear option 0.
		assertSame(group, mChanged);
		assertEquals(1, group.getSelectedIndex());
		assertFalse(group.isSelected(0));
	}

	@Test
	public void backKeyOnTermsFormDeclines() {
		Form terms = showForm(new Form("Nutzungsbedingungen"));
		// Back must map to this EXIT command, not to the ITEM command "Zustimmen".
		Command decline = new Command("Ablehnen", Command.EXIT, 1);
		terms.addCommand(decline);
		terms.addCommand(new Command("Zustimmen", Command.ITEM, 2));
		mDisplay.setCurrent(terms);
		// The key event is sent to the form directly.
		terms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertSame(decline, mCommand);
	}
}
