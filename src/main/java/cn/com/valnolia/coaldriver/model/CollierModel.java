/*
 * Describes one mine entry by name and id, together with traffic flow, queue, store and dateline
 * values. Every field is a String, so numeric-looking values such as the queue must be parsed by
 * the caller.
 */
package cn.com.valnolia.coaldriver.model;

public class CollierModel {

    private String mine;
    private String mineId;
    /**
     * Counts like this one arrive as text, so an empty string and "0" are different values here.
     */
    private String trafficFlow;
    private String queue;
    private String store;
    private String dateline;

    public String getMineId() {
        return mineId;
    }

    public void setMineId(String mineId) {
        this.mineId = mineId;
    }

    public String getMine() {
        return mine;
    }

    public void setMine(String mine) {
        this.mine = mine;
    }

    public String getTrafficFlow() {
        return trafficFlow;
    }

    public void setTrafficFlow(String trafficFlow) {
        this.trafficFlow = trafficFlow;
    }

    public String getQueue() {
        return queue;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }
}
