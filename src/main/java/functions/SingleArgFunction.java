package functions;

/** A function of one argument whose value the caller takes as Object. */
public interface SingleArgFunction {
    Object invoke(Object argument);
}
