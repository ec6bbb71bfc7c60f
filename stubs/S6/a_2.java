// Stand-in for an obfuscated reactive library type: an Action (no argument, may throw).
package S6;

@FunctionalInterface
public interface a_2 {
    void run() throws Throwable;
}
