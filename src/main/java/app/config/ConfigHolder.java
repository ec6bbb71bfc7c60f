/*
 * Holds the provider context it is given plus its own Cache, constructed with argument 6, both in
 * final fields.
 */
package app.config;

import common.Cache;

import provider.ComponentProvider;
import provider.ProviderContext;

public final class ConfigHolder implements ComponentProvider {
    public final ProviderContext contextHolder;
    public final Cache cache = new Cache(6);

    public ConfigHolder(ProviderContext contextHolder) {
        this.contextHolder = contextHolder;
    }
}
