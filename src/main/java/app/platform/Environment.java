/*
 * Contract combining configuration access and transport with an enabled flag and a region. Its
 * Default companion hands out one shared DefaultEnvironment instance through getEnvironment, so
 * every caller sees the same environment.
 */
package app.platform;

public interface Environment extends ConfigStore, Transport {
    public static final Companion Default = Companion.INSTANCE;

    boolean isEnabled();

    Region getRegion();

    public static final class Companion {
        static final Companion INSTANCE = new Companion();
        private static final Environment environment = DefaultEnvironment.INSTANCE;

        private Companion() {
        }

        public final Environment getEnvironment() {
            return environment;
        }
    }
}
