/*
 * A three-string bean for one nearby service, holding its name, explanation and image, with plain
 * accessors.
 */
package cn.com.valnolia.coaldriver.model;

/**
 * A nearby service.
 */
public class NearByModel {
    private String serviceName; //服务名称
    private String serviceExplain; //服务说明
    /**
     * serviceImg is a String reference to the picture. The bean itself does no loading.
     */
    private String serviceImg; //服务图片

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceExplain() {
        return serviceExplain;
    }

    public void setServiceExplain(String serviceExplain) {
        this.serviceExplain = serviceExplain;
    }

    public String getServiceImg() {
        return serviceImg;
    }

    public void setServiceImg(String serviceImg) {
        this.serviceImg = serviceImg;
    }
}
