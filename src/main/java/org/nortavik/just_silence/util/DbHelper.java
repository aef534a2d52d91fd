package org.nortavik.just_silence.util;

import java.util.List;

import org.nortavik.just_silence.model.Record;

/**
 * Util methods to work with database
 */
public class DbHelper {

    /**
     * Save default example records to the database
     */
    public static void initDbWithData() {
        // Days use Calendar.DAY_OF_WEEK numbering (1 is Sunday), so 2 to 6 are Monday to Friday.
        new Record(new int[]{2, 3, 4, 5, 6}, "23:30", "07:30", true).save();
        // 1 and 7 are Sunday and Saturday.
        new Record(new int[]{1, 7}, "00:00", "08:00", true).save();
    }

    public static List<Record> getAllRecords() {
        return Record.listAll(Record.class);
    }
}
