/*
 * Ties one registry key to a lifecycle. On start it registers the contract and callback under the
 * key in the registry's callback map and hands over any result already saved for that key. On stop
 * it removes the callback, and on destroy it asks the registry to unregister the key. On start two
 * stores are checked: a map of parsed results, and a bundle of raw results that the contract
 * parses first. Each is cleared for the key before the callback runs.
 */
package savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import contracts.ResultContract;

import core.BundleUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SavedStateObserver implements LifecycleEventObserver
{

    public final ResultRegistry registry;
    public final String key;
    public final ResultContract contract;
    public final RestoreCallback callback;

    public SavedStateObserver(ResultRegistry registry, String key, RestoreCallback callback, ResultContract contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        Map callbacks;
        ResultRegistry resultRegistry = this.registry;
        callbacks = resultRegistry.callbacks;
        Lifecycle.Event startEvent = Lifecycle.Event.ON_START;
        String key = this.key;
        if (startEvent.equals(event)) {
            Bundle bundle = resultRegistry.pendingResults;
            LinkedHashMap parsedResults = resultRegistry.parsedResults;
            callbacks.put(key, new RegistryEntry(this.contract, this.callback));
            if (parsedResults.containsKey(key)) {
                Object parsed = parsedResults.get(key);
                // Removed before onResult so the same parsed result is not handed over again on a
                // later ON_START.
                parsedResults.remove(key);
                this.callback.onResult(parsed);
            }
            RestoredArgs restoredArgs = (RestoredArgs)BundleUtils.getParcelable(bundle, key, RestoredArgs.class);
            if (restoredArgs != null) {
                bundle.remove(key);
                Object result = this.contract.parseResult(restoredArgs.resultCode, restoredArgs.data);
                this.callback.onResult(result);
            }

        } else {
            if (Lifecycle.Event.ON_STOP.equals(event)) {
                // Only the callback entry is dropped here; the key itself is released by
                // unregister on ON_DESTROY.
                callbacks.remove(key);

            } else if (Lifecycle.Event.ON_DESTROY.equals(event)) {
                resultRegistry.unregister(key);
            }

        }

    }
}
