/*
 * Holds one bean stash record as plain fields with matching getters and setters, and does no
 * validation or computation. Every field is a boxed type, so each one stays null until a
 * constructor or setter fills it. The roast date is stored twice, as the Date roast_date (read
 * through getDate/setDate) and as the String roastDate (read through getRoastDate/setRoastDate),
 * and nothing keeps the two in step. The two full constructors differ only in which of these two
 * fields they fill. The two Boolean flags record whether the record has been synchronized and
 * whether it is still a temporary in-memory copy.
 */
package com.priveza.acaiaobjects;

import java.util.Date;

/**
 * Stash stores the beans.
 */
public class BeanStash{

    /**
     * Null for instances built with the no-argument constructor until setId is called.
     */
    private Long id;
    private String greenNote;
    private String note;
    private String beanName;
    private String uuid;
    private Date time;
    private Double weight;
    /**
     * Backs getDate/setDate; it is independent of the String roastDate below, so setting one
     * leaves the other unchanged.
     */
    private Date roast_date;
    private Float rate;
    private String photo;
    private String SmallPhoto;
    private String farmName;
    private String roaster;
    private String roastery;
    private Double greenWeight;
    private Double useWeight;
    private Double price;
    private String flavor;
    /**
     * Text form of the roast date; only the second full constructor and setRoastDate fill it, and
     * roast_date is not derived from it.
     */
    private String roastDate;
    private String userID;
    private String roasting;  // for the stashs, we need to remember which roasting machine been used.
    private String region;
    private String country;
    private String location;
    private String variety;
    private Double greenPrice;
    /**
     * Capitalized field name, exposed as getVersion/setVersion; no code here changes it on its
     * own.
     */
    private Integer Version;
    private Boolean if_init_uploaded;  //whether this object has been synchronized

    /* Whether this is a bean that is ready to be uploaded, or is merely a temporary instance held in memory
     * If it is a temporary instance held in memory, it is likely a bean from the feed that hasn't been "checked in" yet
     */
    private Boolean if_temp_editing;

    private Date ShareTime;
    private String Status;
    private String roastName;
    private String roastOrigin;
    /**
     * Both counts are boxed Longs, so adding to or comparing them after they are read unboxes them
     * and throws NullPointerException if they were never set.
     */
    private Long commentCount;
    private Long likeCount;

    /*
     * ****************************************************************
     * methods for sorting and stats
     * ****************************************************************
    */
    public Date getDate() {
        // Sorting and stats code that calls getDate orders by roast_date, not by time or
        // ShareTime. The result is null for beans built through the String roast-date constructor.
        return roast_date;
    }

    /**
     * Replaces only roast_date; roastDate keeps whatever text it held.
     */
    public void setDate(Date roast_date) {
        this.roast_date = roast_date;
    }
    /*
     * ****************************************************************
     * methods for saved vars below
     * ****************************************************************
     */
    public BeanStash() {
    }

    /**
     * All other fields, including both flags, are left null.
     */
    public BeanStash(Long id) {
        this.id = id;
    }

    /**
     * The parameters are not in field-declaration order, so arguments must follow this list
     * exactly; swapping, for example, greenPrice and greenWeight would compile silently because
     * both are Double. This overload fills roast_date and leaves roastDate null. A literal null in
     * the roast-date position matches both overloads and fails to compile unless it is cast to
     * Date or String.
     */
    public BeanStash(Long id, Boolean if_init_uploaded, Boolean if_temp_editing, Integer Version, String beanName, Long commentCount, String country, String farmName, String flavor, String greenNote, Double greenPrice, Double greenWeight, Long likeCount, String location, String note, String photo, Double price, Float rate, String region, Date roast_date, String roastName, String roastOrigin, String roaster, String roastery, String roasting, Date ShareTime, String SmallPhoto, String Status, Date time, Double useWeight, String userID, String uuid, String variety, Double weight) {
        this.id = id;
        this.if_init_uploaded = if_init_uploaded;
        this.if_temp_editing = if_temp_editing;
        this.Version = Version;
        this.beanName = beanName;
        this.commentCount = commentCount;
        this.country = country;
        this.farmName = farmName;
        this.flavor = flavor;
        this.greenNote = greenNote;
        this.greenPrice = greenPrice;
        this.greenWeight = greenWeight;
        this.likeCount = likeCount;
        this.location = location;
        this.note = note;
        this.photo = photo;
        this.price = price;
        this.rate = rate;
        this.region = region;
        // Only the Date field is set here; roastDate stays null.
        this.roast_date = roast_date;
        this.roastName = roastName;
        this.roastOrigin = roastOrigin;
        this.roaster = roaster;
        this.roastery = roastery;
        this.roasting = roasting;
        this.ShareTime = ShareTime;
        this.SmallPhoto = SmallPhoto;
        this.Status = Status;
        this.time = time;
        this.useWeight = useWeight;
        this.userID = userID;
        this.uuid = uuid;
        this.variety = variety;
        this.weight = weight;
    }

    /**
     * Same order as the constructor above, except that position twenty takes the roast date as a
     * String. This overload sets roastDate and leaves roast_date null, so getDate returns null for
     * beans created this way.
     */
    public BeanStash(Long id, Boolean if_init_uploaded, Boolean if_temp_editing, Integer Version, String beanName, Long commentCount, String country, String farmName, String flavor, String greenNote, Double greenPrice, Double greenWeight, Long likeCount, String location, String note, String photo, Double price, Float rate, String region, String roastDate, String roastName, String roastOrigin, String roaster, String roastery, String roasting, Date ShareTime, String SmallPhoto, String Status, Date time, Double useWeight, String userID, String uuid, String variety, Double weight) {
        this.id = id;
        this.if_init_uploaded = if_init_uploaded;
        this.if_temp_editing = if_temp_editing;
        this.Version = Version;
        this.beanName = beanName;
        this.commentCount = commentCount;
        this.country = country;
        this.farmName = farmName;
        this.flavor = flavor;
        this.greenNote = greenNote;
        this.greenPrice = greenPrice;
        this.greenWeight = greenWeight;
        this.likeCount = likeCount;
        this.location = location;
        this.note = note;
        this.photo = photo;
        this.price = price;
        this.rate = rate;
        this.region = region;
        // Only the String field is set here; roast_date stays null.
        this.roastDate = roastDate;
        this.roastName = roastName;
        this.roastOrigin = roastOrigin;
        this.roaster = roaster;
        this.roastery = roastery;
        this.roasting = roasting;
        this.ShareTime = ShareTime;
        this.SmallPhoto = SmallPhoto;
        this.Status = Status;
        this.time = time;
        this.useWeight = useWeight;
        this.userID = userID;
        this.uuid = uuid;
        this.variety = variety;
        this.weight = weight;
    }




    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }


    /**
     * Returns the boxed value unchanged, so it may be null; a test such as if
     * (bean.getIf_init_uploaded()) throws NullPointerException when the flag was never set.
     */
    public Boolean getIf_init_uploaded() {
        return if_init_uploaded;
    }

    public void setIf_init_uploaded(Boolean if_init_uploaded) {
        this.if_init_uploaded = if_init_uploaded;
    }

    /**
     * Also nullable, with the same unboxing risk as the flag above.
     */
    public Boolean getIf_temp_editing() {
        return if_temp_editing;
    }

    public void setIf_temp_editing(Boolean if_temp_editing) {
        this.if_temp_editing = if_temp_editing;
    }

    public Integer getVersion() {
        return Version;
    }

    public void setVersion(Integer Version) {
        this.Version = Version;
    }

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    /**
     * Null unless it was set, not zero.
     */
    public Long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Long commentCount) {
        this.commentCount = commentCount;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getFarmName() {
        return farmName;
    }

    public void setFarmName(String farmName) {
        this.farmName = farmName;
    }

    public String getFlavor() {
        return flavor;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public String getGreenNote() {
        return greenNote;
    }

    public void setGreenNote(String greenNote) {
        this.greenNote = greenNote;
    }

    public Double getGreenPrice() {
        return greenPrice;
    }

    public void setGreenPrice(Double greenPrice) {
        this.greenPrice = greenPrice;
    }

    public Double getGreenWeight() {
        return greenWeight;
    }

    public void setGreenWeight(Double greenWeight) {
        this.greenWeight = greenWeight;
    }

    /**
     * Null unless it was set, not zero.
     */
    public Long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Long likeCount) {
        this.likeCount = likeCount;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * Held as Float, unlike the Double weights and prices, so values passed in must be Float.
     */
    public Float getRate() {
        return rate;
    }

    public void setRate(Float rate) {
        this.rate = rate;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Returns the text field only; it is not formatted from roast_date, so it can be null even
     * when getDate is not.
     */
    public String getRoastDate() {
        return roastDate;
    }

    /**
     * Does not update roast_date, so getDate and any sorting on it see the old value.
     */
    public void setRoastDate(String roastDate) {
        this.roastDate = roastDate;
    }

    public String getRoastName() {
        return roastName;
    }

    public void setRoastName(String roastName) {
        this.roastName = roastName;
    }

    public String getRoastOrigin() {
        return roastOrigin;
    }

    public void setRoastOrigin(String roastOrigin) {
        this.roastOrigin = roastOrigin;
    }

    public String getRoaster() {
        return roaster;
    }

    public void setRoaster(String roaster) {
        this.roaster = roaster;
    }

    public String getRoastery() {
        return roastery;
    }

    public void setRoastery(String roastery) {
        this.roastery = roastery;
    }

    public String getRoasting() {
        return roasting;
    }

    public void setRoasting(String roasting) {
        this.roasting = roasting;
    }

    /**
     * A separate Date from time and roast_date; getDate does not read it.
     */
    public Date getShareTime() {
        return ShareTime;
    }

    public void setShareTime(Date ShareTime) {
        this.ShareTime = ShareTime;
    }

    public String getSmallPhoto() {
        return SmallPhoto;
    }

    public void setSmallPhoto(String SmallPhoto) {
        this.SmallPhoto = SmallPhoto;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    /**
     * The Date field named time, not the roast date that getDate returns.
     */
    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * Stored independently of weight and greenWeight; no setter here adjusts one when another
     * changes.
     */
    public Double getUseWeight() {
        return useWeight;
    }

    public void setUseWeight(Double useWeight) {
        this.useWeight = useWeight;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getVariety() {
        return variety;
    }

    public void setVariety(String variety) {
        this.variety = variety;
    }

    /**
     * Plain storage with no unit conversion; the unit is whatever callers store.
     */
    public Double getWeight() {
        return weight;
    }

    /**
     * Leaves greenWeight and useWeight untouched.
     */
    public void setWeight(Double weight) {
        this.weight = weight;
    }

}
