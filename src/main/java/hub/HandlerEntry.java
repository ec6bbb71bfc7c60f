package hub;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * A client method registered for a hub message target: the parameter types its arguments are read as, and the
 * action that receives them.
 */
public class HandlerEntry {
    public final List<Type> types;
    public final Consumer<Object[]> action;

    public HandlerEntry(Consumer<Object[]> action, Type[] types) {
        this.action = action;
        this.types = Arrays.asList(types);
    }
}
