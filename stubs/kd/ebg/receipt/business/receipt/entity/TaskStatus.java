/*
 * Stand-in for the host service: the states of a receipt task.
 */
package kd.ebg.receipt.business.receipt.entity;

public enum TaskStatus {
    INIT(0), PROCESSING(1), SUCCESS(2), FAIL(3);

    private final int id;

    TaskStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
