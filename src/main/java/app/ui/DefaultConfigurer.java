/*
 * Each call to configure registers a new DefaultStyle on the given builder, and instances are
 * obtained only through the static create method.
 */
package app.ui;

import api.ApiModuleKt.DefaultStyle;
import config.Configuration.Builder;
import config.Configuration.Configurer;
import core.Configurable;

public class DefaultConfigurer implements Configurer, Configurable {

    private DefaultConfigurer() {
    }

    /**
     * Returns a fresh instance on every call.
     */
    public static Configurable create() {
        return new DefaultConfigurer();
    }

    @Override
    public void configure(Builder builder) {
        builder.register(new DefaultStyle());
    }
}
