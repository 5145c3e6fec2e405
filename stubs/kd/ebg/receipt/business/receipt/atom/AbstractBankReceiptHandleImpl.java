/*
 * Stand-in for the host service: the base of a bank's receipt task step.
 */
package kd.ebg.receipt.business.receipt.atom;

public abstract class AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
}
