/*
 * Picks a platform-specific backlight implementation and keeps the screen lit. getInstance probes
 * for platform classes by name, remembers the result in the static LightMode and builds the
 * matching subclass reflectively. If that fails it falls back to this base class, whose light()
 * re-flashes the display from two repeating timers until noLight() cancels them.
 */
package fendelor.util;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class BackLight
{
	public static final int DEFAULT_LIGHT = 0;
	public static final int NOKIA_LIGHT = 1;
	public static final int RIM_LIGHT = 2;
	public static final int ANDROID_LIGHT = 3;
	public static final int IPHONE_LIGHT = 4;
	/**
	 * The chosen mode is static and shared: once a probe succeeds, later getInstance calls skip
	 * probing. IPHONE_LIGHT is reached only when this is assigned from outside before the call.
	 */
	public static int LightMode = DEFAULT_LIGHT;
	protected Display mDisplay;
	Timer t_1 = null;
    Timer t_2 = null;
    int duration = 0;
    long mLastUpdateTime = 0;

	public static BackLight getInstance(Display display) throws Exception
	{
		BackLight b;

		// Probes run in the order RIM, Nokia, Android, and the first class found fixes the mode.
		// Catching Throwable turns any load failure into a fall-through to the next probe.
		if (LightMode == DEFAULT_LIGHT)
		{
			try
			{
				Class.forName("net.rim.device.api.system.Backlight");
				LightMode = RIM_LIGHT;
			}
			catch (Throwable e)
			{
				LightMode = DEFAULT_LIGHT;
			}
		}

		if (LightMode == DEFAULT_LIGHT)
		{
			try
			{
				Class.forName("com.nokia.mid.ui.DirectUtils");
				LightMode = NOKIA_LIGHT;
			}
			catch (Throwable e)
			{
				LightMode = DEFAULT_LIGHT;
			}
		}
		
		if (LightMode == DEFAULT_LIGHT)
		{
			try
			{
				Class.forName("android.app.Activity");
				LightMode = ANDROID_LIGHT;
			}
			catch (Throwable e)
			{
				LightMode = DEFAULT_LIGHT;
			}
		}
		
		// Subclasses are built with their no-argument constructor, so the display is attached
		// afterwards through setDisplay. If loading fails, the mode is reset to DEFAULT_LIGHT so
		// the next call probes again, and a plain BackLight is returned.
		switch (LightMode)
		{
			case NOKIA_LIGHT:
				try
				{
					Class c = Class.forName("fendelor.util.NokiaBackLight");
					b = (BackLight) c.newInstance();
					b.setDisplay(display);
					return b;
				}
				catch (Throwable e)
				{
					LightMode = DEFAULT_LIGHT;
				}
				break;
			case RIM_LIGHT:
				try
				{
					Class c = Class.forName("fendelor.util.RimBackLight");
					b = (BackLight) c.newInstance();
					b.setDisplay(display);
					return b;
				}
				catch (Throwable e)
				{
					LightMode = DEFAULT_LIGHT;
				}
				break;
			case ANDROID_LIGHT:
				try
				{
					Class c = Class.forName("fendelor.util.AndroidBackLight");
					b = (BackLight) c.newInstance();
					b.setDisplay(display);
					return b;
				}
				catch (Throwable e)
				{
					LightMode = DEFAULT_LIGHT;
				}
				break;
			case IPHONE_LIGHT:
				try
				{
					Class c = Class.forName("fendelor.util.IPhoneBackLight");
					b = (BackLight) c.newInstance();
					b.setDisplay(display);
					return b;
				}
				catch (Throwable e)
				{
					LightMode = DEFAULT_LIGHT;
				}
				break;
		}
		b = new BackLight(display);
		return b;
	}

	protected BackLight()
	{
	}

	protected BackLight(Display display)
	{
		mDisplay = display;
	}

	protected void setDisplay(Display display)
	{
		mDisplay = display;
	}

	/**
	 * Base defaults: no id, no level support (getLevel gives -1), and level setters that do
	 * nothing.
	 */
	public String getId()
	{
		return null;
	}

	public void setFullLevelTime(int time)
	{
	}

	public void setLevel(int level)
	{
	}

	public int getLevel()
	{
		return -1;
	}

	public void setAlphaColor(Graphics g, int c)
	{
		g.setColor(c);
	}

	/**
	 * Each call resets duration to 1000 ms and flashes at once. The timers are created only when
	 * absent, so repeated calls do not add timers. t_1 first fires at 250 ms and t_2 at 750 ms,
	 * each then every 500 ms, so the 1000 ms flash is renewed before it runs out until noLight is
	 * called.
	 */
	public void light()
	{
		duration = 1000;

		if (mDisplay != null)
		{
			// two interleaved timers keep re-flashing the backlight
			if (t_1 == null)
			{
				t_1 = new Timer();
				TimerTask t1 = new TimerTask()
				{
					public void run()
					{
						try
						{
							// Flashes from both timer threads and from the caller are serialized
							// on the display object.
							synchronized (mDisplay)
							{
								mDisplay.flashBacklight(duration);
							}
						}
						catch (Throwable e)
						{
							Log.logErrorNoUi("Backlight1 " + e.toString());
						}
					}
				};
				t_1.schedule(t1, 250, 500);
			}
			if (t_2 == null)
			{
				t_2 = new Timer();
				TimerTask t2 = new TimerTask()
				{
					public void run()
					{
						try
						{
							synchronized (mDisplay)
							{
								mDisplay.flashBacklight(duration);
							}
						}
						catch (Throwable e)
						{
							Log.logErrorNoUi("Backlight2 " + e.toString());
						}
					}
				};
				t_2.schedule(t2, 750, 500);
			}
			synchronized (mDisplay)
			{
				mDisplay.flashBacklight(duration);
			}
		}
	}

	/**
	 * Timers are nulled so the next light() creates fresh ones. The final flashBacklight(0) is
	 * sent only if a timer was actually cancelled, so calling noLight while already dark does
	 * nothing.
	 */
	public void noLight()
	{
		boolean cancel = false;

		if (t_1 != null)
		{
			t_1.cancel();
			t_1 = null;
			cancel = true;
		}
		if (t_2 != null)
		{
			t_2.cancel();
			t_2 = null;
			cancel = true;
		}
		if (cancel)
		{
			if (mDisplay != null)
			{
				duration = 0;
				synchronized (mDisplay)
				{
					mDisplay.flashBacklight(duration);
				}
			}
		}
	}
}
