/*
 * A Serializable bean for one province, holding its id, name and picture address, all as Strings,
 * with plain accessors.
 */
package cn.com.valnolia.coaldriver.model;

import java.io.Serializable;

/**
 * A province of the waybill hall.
 */
public class ProvinceModel implements Serializable {
    /**
     * The id is text, so compare it with equals rather than as a number.
     */
    private String id; //省份ID
    private String provinceName; //省份名称
    private String provincePicUrl; //省份图片

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getProvincePicUrl() {
        return provincePicUrl;
    }

    public void setProvincePicUrl(String provincePicUrl) {
        this.provincePicUrl = provincePicUrl;
    }
}
