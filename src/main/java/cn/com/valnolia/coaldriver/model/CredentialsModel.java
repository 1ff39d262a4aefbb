/*
 * Holds review states for the user's uploaded credentials: an overall status, a bay-number status,
 * a company status and twelve numbered typeN fields. Each value is one of the code strings listed
 * on the class, such as "2" for 通过. Because the fields are Strings, they are compared as text.
 */
package cn.com.valnolia.coaldriver.model;

/**
 * Review states of the uploaded credentials: 0=未上传，1=待审核，2=通过，3=退回.
 */
public class CredentialsModel {
    /**
     * status, bayStatus and status1 are independent fields, so each can hold a different code at
     * the same time.
     */
    private String status; //审核状态
    private String bayStatus; //排号资质状态
    private String status1; //公司资质状态
    /**
     * The typeN numbers run from 3 to 13 and then 18. A new type needs its own field and accessor
     * pair. A null field means no code was set, which is different from "0".
     */
    private String type3;
    private String type4;
    private String type5;
    private String type6;
    private String type7;
    private String type8;
    private String type9;
    private String type10;
    private String type11;
    private String type12;
    private String type13;
    private String type18;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBayStatus() {
        return bayStatus;
    }

    public void setBayStatus(String bayStatus) {
        this.bayStatus = bayStatus;
    }

    public String getStatus1() {
        return status1;
    }

    public void setStatus1(String status1) {
        this.status1 = status1;
    }

    public String getType3() {
        return type3;
    }

    public void setType3(String type3) {
        this.type3 = type3;
    }

    public String getType4() {
        return type4;
    }

    public void setType4(String type4) {
        this.type4 = type4;
    }

    public String getType5() {
        return type5;
    }

    public void setType5(String type5) {
        this.type5 = type5;
    }

    public String getType6() {
        return type6;
    }

    public void setType6(String type6) {
        this.type6 = type6;
    }

    public String getType7() {
        return type7;
    }

    public void setType7(String type7) {
        this.type7 = type7;
    }

    public String getType8() {
        return type8;
    }

    public void setType8(String type8) {
        this.type8 = type8;
    }

    public String getType9() {
        return type9;
    }

    public void setType9(String type9) {
        this.type9 = type9;
    }

    public String getType10() {
        return type10;
    }

    public void setType10(String type10) {
        this.type10 = type10;
    }

    public String getType11() {
        return type11;
    }

    public void setType11(String type11) {
        this.type11 = type11;
    }

    public String getType12() {
        return type12;
    }

    public void setType12(String type12) {
        this.type12 = type12;
    }

    public String getType13() {
        return type13;
    }

    public void setType13(String type13) {
        this.type13 = type13;
    }

    public String getType18() {
        return type18;
    }

    public void setType18(String type18) {
        this.type18 = type18;
    }
}
