package fendelor.testing;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads classes of the javax.* packages in its sandbox, but the app's own J2ME layer lives
 * there (javax.microedition.*, javax.bluetooth, javax.wireless) and extends Android classes (MIDlet is an
 * Activity). This runner lets the sandbox load those packages, so the layer sees the sandbox's Android.
 */
public class J2meTestRunner extends RobolectricTestRunner {
	public J2meTestRunner(Class<?> c) throws InitializationError {
		super(c);
	}

	static Object get(Object o, String name) {
		try {
			Field f = InstrumentationConfiguration.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration b = super.createClassLoaderConfig(method);
		return new InstrumentationConfiguration((Map<String, String>) get(b, "classNameTranslations"),
				(Collection) get(b, "interceptedMethods"), (Collection<String>) get(b, "instrumentedPackages"),
				(Collection<String>) get(b, "instrumentedClasses"), (Collection<String>) get(b, "classesToNotAcquire"),
				(Collection<String>) get(b, "packagesToNotAcquire"), (Collection<String>) get(b, "classesToNotInstrument"),
				(Collection<String>) get(b, "packagesToNotInstrument"), (String) get(b, "classesToNotInstrumentRegex")) {
			@Override
			public boolean shouldAcquire(String name) {
				return name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos.")
						|| name.startsWith("javax.bluetooth.") || name.startsWith("javax.wireless.")
						|| super.shouldAcquire(name);
			}

			@Override
			public boolean equals(Object o) {
				return o != null && o.getClass() == getClass() && super.equals(o);
			}

			@Override
			public int hashCode() {
				return super.hashCode() + 1;
			}
		};
	}
}
