/*
 * Plain holder for the fields shown on one bean card; the no-argument constructor leaves the
 * strings null and both counts zero.
 */
package com.priveza.acaiacoffee.beancard;

public class BeanCard {
    public String path, shop, creator, roaster, rating, variety;
    public int checks, reviews;

    public BeanCard(){

    }

    /**
     * Reviews comes before checks in the parameter order, so callers must not swap them.
     */
    public BeanCard(String path, String shop, String creator, String roaster, String rating, int reviews, int checks, String variety) {
        this.path = path;
        this.shop = shop;
        this.creator = creator;
        this.roaster = roaster;
        this.rating = rating;
        this.checks = checks;
        this.reviews = reviews;
        this.variety = variety;
    }
}
