// Stand-in for the obfuscated request type that app.dispatch.MultiTaskHandler releases: retained ones stay with their
// owner.
package requests;

public class Request {
    public boolean retained;
}
