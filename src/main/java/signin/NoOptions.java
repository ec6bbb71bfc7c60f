/*
 * Provides one shared NoOptions value for APIs that take no options, with equality and hashing
 * that do not depend on instance state.
 */
package signin;

import java.util.Arrays;

import common.ObjectUtils;
import options.Options;

/**
 * An object that represents the absence of API specific options.
 */
public final class NoOptions implements Options {
    public static final NoOptions INSTANCE = new NoOptions();

    @Override
    public final boolean equals(Object that) {
        if (that == this) return true;
        if (!(that instanceof NoOptions)) return false;
        // Another NoOptions is compared only through ObjectUtils.equal on pairs of nulls, so the
        // result is the same for every pair of instances.
        return ObjectUtils.equal(null, null)
                && ObjectUtils.equal(null, null)
                && ObjectUtils.equal(null, null)
                && ObjectUtils.equal(null, null)
                && ObjectUtils.equal(null, null);
    }

    @Override
    public final int hashCode() {
        // The array contents are fixed, so every instance gets the same hash.
        return Arrays.hashCode(
                new Object[]{
                        Boolean.FALSE,
                        Boolean.FALSE,
                        null,
                        Boolean.FALSE,
                        Boolean.FALSE,
                        null,
                        null,
                        null,
                        null
                });
    }
}
