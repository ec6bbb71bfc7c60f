// Stand-in for the obfuscated type h3.h_2 that app.dispatch.MultiTaskHandler uses: an event store on SQLite.
package h3;

public class h_2 {
    public static final Object e = new Object();
    private final android.database.sqlite.SQLiteDatabase database;

    public h_2(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    public android.database.sqlite.SQLiteDatabase a() {
        return database;
    }

    /** Applies the function to the cursor, then closes it. */
    public static Object k(android.database.Cursor cursor, Object function) {
        try {
            return ((f_2) function).apply(cursor);
        } finally {
            cursor.close();
        }
    }
}
