// Stand-in for the obfuscated type g0.i that app.dispatch.MultiTaskHandler uses: a completer of a future.
package g0;

public final class i {
    public final java.util.concurrent.CompletableFuture<Object> future = new java.util.concurrent.CompletableFuture<>();

    public void a(Object value) {
        future.complete(value);
    }

    public void c(Throwable error) {
        future.completeExceptionally(error);
    }
}
