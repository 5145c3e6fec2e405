/*
 * Stand-in for the host service: the backup folder of an account and a date,
 * <bakDir>/<versionId>/<accNo>/<date>, under the "bakDir" setting of the request context.
 */
package kd.ebg.receipt.common.framework.receipt.util;

import java.io.File;

import kd.ebg.egf.common.context.EBContext;

public class FileStorageUtil {
    public static String getFileBakPathByAccNoAndDate(String bankVersionId, String accNo, String date) {
        File folder = new File(EBContext.getContext().getSetting("bakDir"), bankVersionId + File.separator + accNo + File.separator + date);
        folder.mkdirs();
        return folder.getAbsolutePath();
    }
}
