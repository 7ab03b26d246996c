/*
 * Holds one cached feed entry for a brew: its keys, the recipe numbers (bean and water weight,
 * grind, temperature, ratio, time, flow rate), free text and the social counters.
 * BrewprintCacheDao fills it either through the full constructor or through the setters, and
 * writes it back through the getters. Each field matches one column of the BREWPRINT_CACHE table.
 */
package com.priveza.coffeescale.brewprintfeedcache;

public class BrewprintCache {

    /**
     * Local row key. It is null until the row is inserted, and then
     * BrewprintCacheDao.updateKeyAfterInsert stores the SQLite row id here.
     */
    private Long id;
    private String objectId;
    /**
     * beanWeight and grind are primitives, so they can never be null and read 0.0 on an object
     * built with the no-argument constructor. The table declares both columns NOT NULL to match.
     */
    private double beanWeight;
    private double grind;
    /**
     * The boxed Double and Integer fields from here on may be null. The DAO writes a null as SQL
     * NULL and reads NULL back as null rather than 0.
     */
    private Double waterWeight;
    private Double temp;
    private Double ratio;
    private Integer totalTime;
    private Double avgFlowRate;
    private String method;
    private String note;
    private Integer starCount;
    private Integer likeCount;
    private Integer commentCount;
    private String beanName;
    private String graphPhotoURL;
    private String beanStashUuid;

    /**
     * Leaves every reference field null and both primitive measurements at 0.0.
     */
    public BrewprintCache() {
    }

    /**
     * Sets only the key and leaves the rest as the no-argument constructor would.
     */
    public BrewprintCache(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow the DAO's column order (id, objectId, then alphabetical from avgFlowRate
     * to waterWeight), not the field order above, and readEntity passes cursor values in exactly
     * this order. Swapping two arguments of the same type, such as beanName and beanStashUuid,
     * would still compile but store each value in the other's field.
     */
    public BrewprintCache(Long id, String objectId, Double avgFlowRate,
            String beanName, String beanStashUuid,
            double beanWeight, Integer commentCount, String graphPhotoURL,
            double grind, Integer likeCount, String method, String note, Double ratio,
            Integer starCount, Double temp, Integer totalTime, Double waterWeight) {
        this.id = id;
        this.objectId = objectId;
        this.avgFlowRate = avgFlowRate;
        this.beanName = beanName;
        this.beanStashUuid = beanStashUuid;
        this.beanWeight = beanWeight;
        this.commentCount = commentCount;
        this.graphPhotoURL = graphPhotoURL;
        this.grind = grind;
        this.likeCount = likeCount;
        this.method = method;
        this.note = note;
        this.ratio = ratio;
        this.starCount = starCount;
        this.temp = temp;
        this.totalTime = totalTime;
        this.waterWeight = waterWeight;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Double getAvgFlowRate() {
        return avgFlowRate;
    }

    public void setAvgFlowRate(Double avgFlowRate) {
        this.avgFlowRate = avgFlowRate;
    }

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    public String getBeanStashUuid() {
        return beanStashUuid;
    }

    public void setBeanStashUuid(String beanStashUuid) {
        this.beanStashUuid = beanStashUuid;
    }

    /**
     * Returns a primitive, so a caller cannot tell an unset weight from a real 0.0.
     */
    public double getBeanWeight() {
        return beanWeight;
    }

    public void setBeanWeight(double beanWeight) {
        this.beanWeight = beanWeight;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public String getGraphPhotoURL() {
        return graphPhotoURL;
    }

    public void setGraphPhotoURL(String graphPhotoURL) {
        this.graphPhotoURL = graphPhotoURL;
    }

    public double getGrind() {
        return grind;
    }

    public void setGrind(double grind) {
        this.grind = grind;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Double getRatio() {
        return ratio;
    }

    public void setRatio(Double ratio) {
        this.ratio = ratio;
    }

    public Integer getStarCount() {
        return starCount;
    }

    public void setStarCount(Integer starCount) {
        this.starCount = starCount;
    }

    public Double getTemp() {
        return temp;
    }

    public void setTemp(Double temp) {
        this.temp = temp;
    }

    public Integer getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(Integer totalTime) {
        this.totalTime = totalTime;
    }

    public Double getWaterWeight() {
        return waterWeight;
    }

    public void setWaterWeight(Double waterWeight) {
        this.waterWeight = waterWeight;
    }
}
