/*
 * Stand-in for the host service: one item of a bank's property configuration.
 */
package kd.ebg.receipt.common.framework.properties;

public class PropertyConfigItem {
}
