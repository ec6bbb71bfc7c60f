// Stand-in for an obfuscated merged lambda class: completes the subject as an action, fails it as an error consumer.
package A5;

import java.util.function.Consumer;

import rx.Action;
import rx.CompletableSubject;

public final class o_2 implements Action, Consumer<Throwable> {
    private final CompletableSubject subject;

    public o_2(CompletableSubject subject) {
        this.subject = subject;
    }

    @Override
    public void run() {
        subject.onComplete();
    }

    @Override
    public void accept(Throwable error) {
        subject.onError(error);
    }
}
