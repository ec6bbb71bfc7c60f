// Stand-in for an obfuscated reactive library type: an Action (no argument, may throw).
package rx;

@FunctionalInterface
public interface Action {
    void run() throws Throwable;
}
