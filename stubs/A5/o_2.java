// Stand-in for an obfuscated merged lambda class: completes the subject as an action, fails it as an error consumer.
package A5;

import java.util.function.Consumer;

public final class o_2 implements S6.a_2, Consumer<Throwable> {
    private final f7.d_2 subject;

    public o_2(f7.d_2 subject) {
        this.subject = subject;
    }

    @Override
    public void run() {
        subject.c();
    }

    @Override
    public void accept(Throwable error) {
        subject.onError(error);
    }
}
