// Stand-in for an obfuscated lambda class: completes the subject as an action, fails it as an error consumer.
package hubclient;

import java.util.function.Consumer;

import rx.Action;
import rx.CompletableSubject;

public final class SubjectOutcome implements Action, Consumer<Throwable> {
    private final CompletableSubject subject;

    public SubjectOutcome(CompletableSubject subject) {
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
