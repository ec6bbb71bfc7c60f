// Stand-in for the obfuscated owner of a list of requests that app.dispatch.MultiTaskHandler releases from.
package requests;

public class RequestOwner {
    public final Object requests = new java.util.ArrayList<Object>();
}
