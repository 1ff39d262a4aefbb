package cn.com.valnolia.coaldriver.model;

/**
 * One row of the colliery list (the mine figures of CollierModel) or of the traffic list (area...).
 */
public class WeatherCollieryTrafficModel extends CollierModel {
    /**
     * One class serves both lists. A row carries only the group of fields its list fills, and the
     * rest stay null.
     */
    private String trafficId; //路况ID
    private String area; //地区
    private String road; //道路
    private String section; //路段
    private String state; //路况

    public String getTrafficId() {
        return trafficId;
    }

    public void setTrafficId(String trafficId) {
        this.trafficId = trafficId;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
