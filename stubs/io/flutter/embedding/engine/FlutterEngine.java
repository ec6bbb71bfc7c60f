// Stand-in for the Flutter embedding's FlutterEngine: holds the in-process messenger and the plugins added to it.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
    /** Every engine made in this process, newest last, so a host can reach the messenger. */
    public static final List<FlutterEngine> ENGINES = new ArrayList<>();

    private final Context context;
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final PluginRegistry plugins = new PluginRegistry();

    public FlutterEngine(Context context) {
        this.context = context.getApplicationContext();
        ENGINES.add(this);
    }

    public DartExecutor getDartExecutor() {
        return new DartExecutor(messenger);
    }

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public void destroy() {
        plugins.removeAll();
        ENGINES.remove(this);
    }

    /** The part of the engine that runs Dart; here it only hands out the messenger. */
    public static final class DartExecutor {
        private final BinaryMessenger messenger;

        DartExecutor(BinaryMessenger messenger) {
            this.messenger = messenger;
        }

        public BinaryMessenger getBinaryMessenger() {
            return messenger;
        }
    }

    public final class PluginRegistry {
        private final List<FlutterPlugin> added = new ArrayList<>();

        public void add(FlutterPlugin plugin) {
            added.add(plugin);
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(context, messenger));
        }

        void removeAll() {
            for (FlutterPlugin plugin : added) plugin.onDetachedFromEngine(new FlutterPlugin.FlutterPluginBinding(context, messenger));
            added.clear();
        }
    }
}
