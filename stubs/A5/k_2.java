// Stand-in for an obfuscated type: the callback a hub transport calls once it has closed (with the reason, or null
// after a normal close).
package A5;

public interface k_2 {
    void d(String reason);
}
