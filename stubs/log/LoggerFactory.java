// Stand-in for an obfuscated logging library type: the logger factory.
package log;

public final class LoggerFactory {
    private LoggerFactory() {
    }

    public static Logger getLogger(Class<?> owner) {
        return new Logger(owner.getSimpleName());
    }
}
