/*
 * Stand-in for the platform (kd.bos): whether a record was loaded from the store.
 */
package kd.bos.dataentity.entity;

public class DataEntityState {

    private final boolean fromDatabase;

    DataEntityState(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    public boolean getFromDatabase() {
        return fromDatabase;
    }
}
