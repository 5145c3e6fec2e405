/*
 * Stand-in for the host service: a service class a bank version offers.
 */
package kd.ebg.egf.common.framework.bank.api;

public interface IBankService {
    String getDeveloper();

    String getBizCode();

    String getBizDesc();
}
