// Stand-in for an obfuscated reactive library type: a Disposable (cancels a subscription).
package Q6;

public interface b_2 {
    void dispose();
}
