// Stand-in for the obfuscated observer type of an observable (used by app.serial and app.dispatch): takes values and
// errors.
package camera;

public interface Observer {
    void onNewData(Object value);

    void onError(Throwable error);
}
