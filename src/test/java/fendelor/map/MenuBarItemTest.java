package fendelor.map;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class MenuBarItemTest {

	/**
	 * State items compose their icon from the state: e_ pressed, d_ idle, ad_ alive (flag 2),
	 * ae_ second state (flag 64); plain items keep their icon.
	 */
	@Test
	public void iconNameFollowsTheState() {
		MenuBarItem pos = new MenuBarItem(7, "pos.png", "POS", 16, false);
		assertEquals("e_pos.png", pos.getIconName());
		assertEquals("d_pos.png", pos.getAliveIconName());
		pos.setFlag(2);
		assertEquals("ad_pos.png", pos.getAliveIconName());
		pos.clearFlag(2);
		pos.setFlag(64);
		assertEquals("ae_pos.png", pos.getAliveIconName());

		MenuBarItem prop = new MenuBarItem(1, "e_prop.png", "IconProperty", 16);
		assertEquals("e_prop.png", prop.getIconName());
	}
}
