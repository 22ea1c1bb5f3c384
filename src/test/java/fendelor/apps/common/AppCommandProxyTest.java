package fendelor.apps.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import fendelor.testing.J2meTestRunner;

/** Commands made as GuiLayer makes them are found by KeyAssign and run on their target with the proxy. */
@RunWith(J2meTestRunner.class)
public class AppCommandProxyTest {
	static class Target implements IAppCommand {
		IAppCommand mZoomIn = new AppCommandProxy(this, 1, "Zoom(+)", "Zoom Richtung Details");
		IAppCommand mExecuted;

		public String getName() { return null; }
		public String getInfo() { return null; }
		public int getId() { return 0; }
		public Object execute(IAppCommand cmd) throws Exception {
			mExecuted = cmd;
			return null;
		}
	}

	@Test
	public void proxyRegistersItselfAndExecutesOnItsTarget() throws Exception {
		AppCommandProxy.initStatic();
		Target target = new Target();
		assertEquals(1, AppCommandProxy.getAppCommandCount());
		assertSame(target.mZoomIn, AppCommandProxy.getAppCommand(0));

		IAppCommand cmd = AppCommandProxy.findAppCommand(1);
		cmd.execute(null);
		assertSame(target.mZoomIn, target.mExecuted);
	}
}
