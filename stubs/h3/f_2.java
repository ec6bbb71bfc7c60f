// Stand-in for the obfuscated type h3.f_2 that app.dispatch.MultiTaskHandler uses: a function of a database cursor.
package h3;

public interface f_2 {
    Object apply(Object value);
}
