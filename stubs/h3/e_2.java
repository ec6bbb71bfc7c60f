// Stand-in for the obfuscated type h3.e_2 that app.dispatch.MultiTaskHandler uses: the row mapper that reads transport contexts.
package h3;

public final class e_2 implements f_2 {
    public static final e_2 a = new e_2();

    @Override
    public Object apply(Object value) {
        android.database.Cursor cursor = (android.database.Cursor) value;
        java.util.List<Object> rows = new java.util.ArrayList<>();
        while (cursor.moveToNext()) rows.add(new b3.b_2());
        return rows;
    }
}
