/*
 * Stand-in for the platform (kd.bos): the import log; a row logged and then failed is kept with its
 * message.
 */
package kd.bos.entity.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImportLogger {

    private final Map<Integer, String> failed = new LinkedHashMap<>();
    private int index;
    private String message;

    public ImportLogger log(Integer index, String message) {
        this.index = index;
        this.message = message;
        return this;
    }

    public ImportLogger fail() {
        failed.put(index, message);
        return this;
    }

    /** Row index -> message of each failed row. */
    public Map<Integer, String> getFailed() {
        return failed;
    }
}
