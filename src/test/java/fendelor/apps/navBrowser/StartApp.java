package fendelor.apps.navBrowser;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import fendelor.testing.J2meTestRunner;

/**
 * The start command of the README (not a test: surefire runs it only when named with -Dtest=StartApp).
 * -Dnavbrowser.storage=DIR: the directory that serves as the device's storage; -Dnavbrowser.seconds=N: how long
 * the app runs before its screen is printed and written to target/screen.png.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		NavBrowser app = Host.start().get();
		Host.run(Integer.getInteger("navbrowser.seconds", 5) * 1000L);
		System.out.println(Host.describe(app));
		Host.png(app, new File("target/screen.png"));
		System.out.println("window: target/screen.png");
	}
}
