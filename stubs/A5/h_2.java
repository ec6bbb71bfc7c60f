// Stand-in for an obfuscated merged lambda class; kind 0 hands a hub message's single argument to a function.
package A5;

import java.util.function.Consumer;

import kotlin.jvm.functions.Function1;

public final class h_2 implements Consumer<Object[]> {
    private final Function1 function;

    public h_2(Function1 function, int kind) {
        this.function = function;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void accept(Object[] arguments) {
        function.invoke(arguments[0]);
    }
}
