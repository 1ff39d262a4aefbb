/*
 * Pairs a colliery id with its name; both are strings, read and written through plain accessors
 * with no validation and no link between them.
 */
package cn.com.valnolia.coaldriver.model;

public class CollieryModel {
    private String collieryId; //煤矿ID
    private String collieryName;  //煤矿名字

    public String getCollieryId() {
        return collieryId;
    }

    public void setCollieryId(String collieryId) {
        this.collieryId = collieryId;
    }

    public String getCollieryName() {
        return collieryName;
    }

    public void setCollieryName(String collieryName) {
        this.collieryName = collieryName;
    }
}
