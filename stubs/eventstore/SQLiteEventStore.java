// Stand-in for the repackaged event-transport library's event store on SQLite (outside code, obfuscated), as
// app.dispatch.MultiTaskHandler uses it: its database and a cursor helper.
package eventstore;

import event.Encoding;

public class SQLiteEventStore {
    public static final Encoding PROTOBUF_ENCODING = new Encoding("proto");
    private final android.database.sqlite.SQLiteDatabase database;

    public SQLiteEventStore(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    public android.database.sqlite.SQLiteDatabase getDb() {
        return database;
    }

    /** Applies the function to the cursor, then closes it. */
    public static Object tryWithCursor(android.database.Cursor cursor, Object function) {
        try {
            return ((CursorFunction) function).apply(cursor);
        } finally {
            cursor.close();
        }
    }
}
