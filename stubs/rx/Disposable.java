// Stand-in for an obfuscated reactive library type: a Disposable (cancels a subscription).
package rx;

public interface Disposable {
    void dispose();
}
