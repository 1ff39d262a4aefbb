/*
 * Holds one address entry made of an id, a city and an address string. It is Serializable, so
 * instances can pass through Java serialization; no field is checked or derived.
 */
package cn.com.valnolia.coaldriver.model;

import java.io.Serializable;

public class OftenRunWayModel implements Serializable{

    private String addreId;
    private String city;
    private String saddress;

    public String getAddreId() {
        return addreId;
    }

    public void setAddreId(String addreId) {
        this.addreId = addreId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSaddress() {
        return saddress;
    }

    public void setSaddress(String saddress) {
        this.saddress = saddress;
    }
}
