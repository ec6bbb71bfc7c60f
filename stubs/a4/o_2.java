// Stand-in for the obfuscated type a4.o_2 that app.dispatch.MultiTaskHandler uses: a map marker.
package a4;

public class o_2 {
}
