/*
 * Stand-in for the host service: one detail a bank query returns, as JSON text.
 */
package kd.ebg.receipt.common.model;

public class DetailInfo {
    private String json;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
