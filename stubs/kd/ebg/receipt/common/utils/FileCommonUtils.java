/*
 * Stand-in for the host service: writes bytes to a file, and names a file in a folder.
 */
package kd.ebg.receipt.common.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class FileCommonUtils {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(FileCommonUtils.class);

    /** True when the bytes are written; false when there is nothing to write or the write fails. */
    public static boolean write2File(byte[] bytes, String path) {
        if (bytes == null) {
            return false;
        }
        try {
            Files.write(Paths.get(path), bytes);
            return true;
        } catch (IOException e) {
            logger.error("写入文件失败：{}", path, e);
            return false;
        }
    }

    public static File getFileByPath(String dir, String fileName) {
        return new File(dir, fileName);
    }
}
