// Stand-in for the obfuscated type M3.c_2 that app.dispatch.MultiTaskHandler uses: an API client.
package M3;

public class c_2 {
}
