/*
 * Stand-in for the host service: the upload states of a receipt detail.
 */
package kd.ebg.receipt.common.constant;

public enum UploadStatusEnum {
    NOT_UPLOAD(0), UPLOAD_SUCCESS(1), UPLOAD_FAIL(2);

    private final int id;

    UploadStatusEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
