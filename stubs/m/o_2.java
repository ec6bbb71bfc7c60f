// Stand-in for the obfuscated type m.o_2 that app.dispatch.MultiTaskHandler uses: a menu.
package m;

public class o_2 {
}
