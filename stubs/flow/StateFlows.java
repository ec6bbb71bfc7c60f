// Stand-in for the obfuscated state-flow factory that app.dispatch.MultiTaskHandler uses: makes a state holder.
package flow;

public final class StateFlows {
    private StateFlows() {
    }

    public static Object mutableStateFlow(Object initial) {
        return new MutableStateFlow(initial);
    }
}
