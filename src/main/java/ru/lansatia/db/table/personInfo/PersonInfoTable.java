/*
 * Reads the person_info table through the inherited query and reports whether the person has a
 * car.
 */
package ru.lansatia.db.table.personInfo;

import android.content.ContentResolver;

import ru.lansatia.db.table.AbstractTable;
import ru.lansatia.util.CursorUtils;

public final class PersonInfoTable extends AbstractTable {

    public PersonInfoTable() {
        schema = new PersonInfoTableDefinition();
    }

    /**
     * Only the first row is read. With no rows the result stays false, and the cursor is closed
     * before the method returns.
     */
    public final Boolean queryHasCar(ContentResolver contentResolver) {
        Boolean hasCar = false;
        PersonInfoCursor cursor = PersonInfoCursor.wrap(query(contentResolver));
        if (cursor.moveToFirst()) {
            hasCar = CursorUtils.getBoolean(cursor, PersonInfoRows.HAS_CAR.getName());
        }
        cursor.close();
        return hasCar;
    }
}
