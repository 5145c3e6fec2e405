/*
 * Stand-in for the host service's resource manager: returns the given text as is.
 */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
