package unnamed;

/**
 * What the startup request answered, as MapConfigHandler parsed it.
 */
public final class StartupInfo {
    /**
     * This holds the handler itself, so changes made to it later show through here.
     */
    public final MapConfigHandler config;

    public StartupInfo(MapConfigHandler config) {
        this.config = config;
    }
}
