// Stand-in for the obfuscated type L2.c_2 that app.dispatch.MultiTaskHandler uses: the location error codes.
package L2;

public enum c_2 {
    locationServicesDisabled
}
