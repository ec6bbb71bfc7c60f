// Stand-in for an obfuscated reactive library type: a Subject that observers subscribe to (they are not kept).
package rx;

public final class Subject {
    public void subscribe(LambdaObserver observer) {
    }
}
