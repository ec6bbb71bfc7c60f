// Stand-in for the repackaged event-transport library's row mapper that reads transport contexts (outside code,
// obfuscated), as app.dispatch.MultiTaskHandler uses it: one transport.TransportContext a row, by backend name.
package eventstore;

import event.Priority;
import transport.TransportContext;

public final class TransportContextReader implements CursorFunction {
    public static final TransportContextReader INSTANCE = new TransportContextReader();

    @Override
    public Object apply(Object value) {
        android.database.Cursor cursor = (android.database.Cursor) value;
        java.util.List<Object> rows = new java.util.ArrayList<>();
        while (cursor.moveToNext()) rows.add(new TransportContext(cursor.getString(1), null, Priority.DEFAULT));
        return rows;
    }
}
