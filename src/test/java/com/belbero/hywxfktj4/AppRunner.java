package com.belbero.hywxfktj4;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, but the app's own javax.microedition classes (MIDPHelper, the media
 * Manager) are loaded in the sandbox with the rest of the app: Robolectric leaves every javax
 * class to the outer class loader, where they would see another, empty AppContext. Run tests that
 * reach them (the game's resources and music) with @RunWith(AppRunner.class).
 */
public class AppRunner extends RobolectricTestRunner {

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(InstrumentationConfiguration config, String name) throws Exception {
		// The names must match Robolectric's private fields; a missing one throws
		// NoSuchFieldException and fails the runner.
		Field field = InstrumentationConfiguration.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(config);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration config = super.createClassLoaderConfig(method);
		try {
			// Copied, so the list read from the base configuration is not changed.
			List<String> packages = new ArrayList<String>(get(config, "instrumentedPackages"));
			packages.add("javax.microedition.");
			// Rebuilds the configuration with the same settings plus the extra package; the
			// arguments must stay in this constructor's order.
			return new InstrumentationConfiguration(get(config, "classNameTranslations"),
					get(config, "interceptedMethods"), packages, get(config, "instrumentedClasses"),
					get(config, "classesToNotAcquire"), get(config, "packagesToNotAcquire"),
					get(config, "classesToNotInstrument"), get(config, "packagesToNotInstrument"),
					get(config, "classesToNotInstrumentRegex")) {
				@Override
				public boolean shouldAcquire(String name) {
					// Acquiring javax.microedition classes loads them in the sandbox, where they
					// share the app's AppContext.
					return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
				}
			};
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
