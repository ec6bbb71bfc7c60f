// Stand-in for an obfuscated lambda class: hands a hub message's single argument to a function.
package hubclient;

import java.util.function.Consumer;

import kotlin.jvm.functions.Function1;

public final class SingleArgumentHandler implements Consumer<Object[]> {
    private final Function1 function;

    public SingleArgumentHandler(Function1 function) {
        this.function = function;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void accept(Object[] arguments) {
        function.invoke(arguments[0]);
    }
}
