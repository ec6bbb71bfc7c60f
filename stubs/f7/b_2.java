// Stand-in for an obfuscated reactive library type: a Subject that observers subscribe to.
package f7;

import java.util.concurrent.CopyOnWriteArrayList;

public final class b_2 {
    public final CopyOnWriteArrayList<W6.d_2> observers = new CopyOnWriteArrayList<>();

    /** Subscribes the observer. */
    public void e(W6.d_2 observer) {
        observers.add(observer);
    }
}
