package printer;

/**
 * toString returns the stored name, equal to each constant's name.
 */
public enum PrintLanguage {
    ZPL("ZPL"),
    CPCL("CPCL"),
    LINE_PRINT("LINE_PRINT");

    private final String name;

    PrintLanguage(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        return this.name;
    }

}
