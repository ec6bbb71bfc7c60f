// Stand-in for an obfuscated logging library type: the logger factory.
package o8;

public final class d_2 {
    private d_2() {
    }

    public static b_2 b(Class<?> owner) {
        return new b_2(owner.getSimpleName());
    }
}
