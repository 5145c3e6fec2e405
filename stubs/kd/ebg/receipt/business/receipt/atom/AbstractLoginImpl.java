/*
 * Stand-in for the host service's login base: login configures the connection, posts pack() to the
 * bank and returns parse(reply).
 */
package kd.ebg.receipt.business.receipt.atom;

import java.io.IOException;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public abstract class AbstractLoginImpl {
    public abstract String pack();

    public abstract String parse(String rsp);

    public void configFactory(ConnectionFactory factory) {
    }

    public String login() {
        ConnectionFactory factory = new ConnectionFactory();
        configFactory(factory);
        try {
            return parse(factory.post(pack()));
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(e.getMessage(), e);
        }
    }
}
