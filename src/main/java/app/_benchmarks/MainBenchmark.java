/*
 * A JMH benchmark that times one preference lookup under "main" and its parse; returning the
 * result keeps JMH from discarding the work.
 */
package app._benchmarks;

import org.openjdk.jmh.annotations.Benchmark;

import app.core.model.WindowSettings;
import app.core.utilities.Pref;

/**
 * What each start runs before the window opens: reading the stored window settings.
 */
public class MainBenchmark {
    @Benchmark
    public WindowSettings readWindowSettings() {
        return new WindowSettings(Pref.getInstance().getString("main"), 1143, 670);
    }
}
