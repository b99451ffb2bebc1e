package com.dorsaza.host;

import javax.inject.Inject;
import javax.inject.Named;

import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.ClassInstrumentor;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.pluginapi.Sdk;

/**
 * Robolectric never loads classes of "sun." packages into its sandbox, so the calendar stand-in
 * (package sun.bob.mcalendarview, fixed by the app's imports) would see another android.view.View
 * than the app. This sandbox class loader loads sun.bob classes in the sandbox like app classes.
 */
public class AcquiringSandboxClassLoader extends AndroidSandbox.SdkSandboxClassLoader {
    @Inject
    public AcquiringSandboxClassLoader(InstrumentationConfiguration config,
            @Named("runtimeSdk") Sdk sdk, ClassInstrumentor instrumentor) {
        // Rebuilds the injected configuration as a Config, so the sun.bob. override below applies.
        super(new Config(new InstrumentationConfiguration.Builder(config)), sdk, instrumentor);
    }

    static class Config extends InstrumentationConfiguration {
        Config(InstrumentationConfiguration.Builder b) {
            super(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                    b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire,
                    b.classesToNotInstrument, b.packagesToNotInstrument, b.classesToNotInstrumentRegex);
        }

        @Override
        public boolean shouldAcquire(String name) {
            return name.startsWith("sun.bob.") || super.shouldAcquire(name);
        }
    }
}
