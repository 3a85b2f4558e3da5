/*
 * Stand-in for the platform (kd.bos): the base of data entities.
 */
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
