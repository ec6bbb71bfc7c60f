// Stand-in for AndroidX's Fragment (not on Maven Central): the type only, as app.fragment uses it.
package androidx.fragment.app;

public class Fragment {
}
