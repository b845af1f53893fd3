package config;

/**
 * App-wide settings read at start-up, before the theme colours. This build keeps all of its settings
 * as the flags of {@link AppConfig}, so there is nothing further to load.
 */
public class GlobalConfig {

    /**
     * Does nothing. Calling it still keeps the start-up order, with settings before theme colours.
     */
    public static void init() {
    }
}
