/*
 * Bundles one daily quote in a flat object. It holds two ids, quotesPriceId and quotesFreightId,
 * alongside coal-side fields (names ending in Coal or starting with coal) and transport-side
 * fields (names ending in Trans, plus destination, distance, tolls, freight and route). Price,
 * freight, distance, road toll and caloricity are ints, while the coal analysis values and the
 * allowance stay strings. It is Serializable, and nothing in it computes a total from its parts.
 */
package cn.com.valnolia.coaldriver.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or retyping a field changes that value, and copies serialized before the change can no longer be
 * read.
 */
public class DailyMarketQuotationModel implements Serializable {
    /**
     * The price-side id and quotesFreightId are independent, and neither is checked against the
     * other.
     */
    private String quotesPriceId;
    private String quotesFreightId;
    private String coalName;
    private String collieryAddCoal;
    private String collieryFullName;
    private String collieryCoal;
    private String datelineCoal;
    private String process;
    /**
     * coalAsh through coalCokeButton are all held as text, so a reading such as "8.5" stays a
     * string until a caller parses it.
     */
    private String coalAsh;
    private String coalMoi;
    private String coalSulfurCon;
    private String coalVolatiles;
    private String coalFixedCarbon;
    private String coalHydrogen;
    private String coalCokeButton;
    private String name;
    private String collieryTrans;
    private String collieryAddTrans;
    private String destination;
    private String destinatioAddress;
    /**
     * Distance, road toll and freight are ints, so they default to 0 when unset and hold only
     * whole numbers; a value such as 12.5 must be rounded before it is set.
     */
    private int distance;
    private int roadToll;
    private int freight;
    /**
     * Unlike freight, allowance is a String, so combining the two needs parsing. For freight 300
     * and allowance "50", the caller must convert "50" before summing to 350.
     */
    private String allowance;
    /**
     * Caloricity is an int here but a String in CarryCoalSheetModel and OrderModel, so values
     * moving between these models need Integer.parseInt or String.valueOf.
     */
    private int caloricity;
    /**
     * price and priceTwo are separate ints with no relation enforced between them; setting one
     * leaves the other at its previous value, or at 0.
     */
    private int price;
    private int priceTwo;
    /**
     * The route text and both dateline fields are unparsed strings.
     */
    private String recommRoute;
    private String datelineTrans;

    public String getCoalAsh() {
        return coalAsh;
    }

    public void setCoalAsh(String coalAsh) {
        this.coalAsh = coalAsh;
    }

    public String getCoalMoi() {
        return coalMoi;
    }

    public void setCoalMoi(String coalMoi) {
        this.coalMoi = coalMoi;
    }

    public String getCoalSulfurCon() {
        return coalSulfurCon;
    }

    public void setCoalSulfurCon(String coalSulfurCon) {
        this.coalSulfurCon = coalSulfurCon;
    }

    public String getCoalVolatiles() {
        return coalVolatiles;
    }

    public void setCoalVolatiles(String coalVolatiles) {
        this.coalVolatiles = coalVolatiles;
    }

    public String getCoalFixedCarbon() {
        return coalFixedCarbon;
    }

    public void setCoalFixedCarbon(String coalFixedCarbon) {
        this.coalFixedCarbon = coalFixedCarbon;
    }

    public String getCoalHydrogen() {
        return coalHydrogen;
    }

    public void setCoalHydrogen(String coalHydrogen) {
        this.coalHydrogen = coalHydrogen;
    }

    public String getCoalCokeButton() {
        return coalCokeButton;
    }

    public void setCoalCokeButton(String coalCokeButton) {
        this.coalCokeButton = coalCokeButton;
    }

    public int getPriceTwo() {
        return priceTwo;
    }

    public void setPriceTwo(int priceTwo) {
        this.priceTwo = priceTwo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuotesPriceId() {
        return quotesPriceId;
    }

    public void setQuotesPriceId(String quotesPriceId) {
        this.quotesPriceId = quotesPriceId;
    }

    public String getCollieryCoal() {
        return collieryCoal;
    }

    public void setCollieryCoal(String collieryCoal) {
        this.collieryCoal = collieryCoal;
    }

    public String getCoalName() {
        return coalName;
    }

    public void setCoalName(String coalName) {
        this.coalName = coalName;
    }

    public int getCaloricity() {
        return caloricity;
    }

    public void setCaloricity(int caloricity) {
        this.caloricity = caloricity;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCollieryFullName() {
        return collieryFullName;
    }

    public void setCollieryFullName(String collieryFullName) {
        this.collieryFullName = collieryFullName;
    }

    public String getCollieryAddCoal() {
        return collieryAddCoal;
    }

    public void setCollieryAddCoal(String collieryAddCoal) {
        this.collieryAddCoal = collieryAddCoal;
    }

    public String getDatelineCoal() {
        return datelineCoal;
    }

    public void setDatelineCoal(String datelineCoal) {
        this.datelineCoal = datelineCoal;
    }

    public String getQuotesFreightId() {
        return quotesFreightId;
    }

    public void setQuotesFreightId(String quotesFreightId) {
        this.quotesFreightId = quotesFreightId;
    }

    public String getCollieryTrans() {
        return collieryTrans;
    }

    public void setCollieryTrans(String collieryTrans) {
        this.collieryTrans = collieryTrans;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public int getFreight() {
        return freight;
    }

    public void setFreight(int freight) {
        this.freight = freight;
    }

    public String getAllowance() {
        return allowance;
    }

    public void setAllowance(String allowance) {
        this.allowance = allowance;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getRoadToll() {
        return roadToll;
    }

    public void setRoadToll(int roadToll) {
        this.roadToll = roadToll;
    }

    public String getCollieryAddTrans() {
        return collieryAddTrans;
    }

    public void setCollieryAddTrans(String collieryAddTrans) {
        this.collieryAddTrans = collieryAddTrans;
    }

    public String getDestinatioAddress() {
        return destinatioAddress;
    }

    public void setDestinatioAddress(String destinatioAddress) {
        this.destinatioAddress = destinatioAddress;
    }

    public String getRecommRoute() {
        return recommRoute;
    }

    public void setRecommRoute(String recommRoute) {
        this.recommRoute = recommRoute;
    }

    public String getDatelineTrans() {
        return datelineTrans;
    }

    public void setDatelineTrans(String datelineTrans) {
        this.datelineTrans = datelineTrans;
    }
}
