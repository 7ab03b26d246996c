package com.priveza.coffeescale.timer;

/**
 * Entity mapped to table "METHODS": one row per brewing method key, its steps kept in timer as
 * {"<method>":{"Timer":[{"pos":..,"title":..,"time":..},...]}}.
 */
public class Methods {

    private Long id;
    private String method;
    private String timer;

    public Methods() {
    }

    public Methods(Long id) {
        this.id = id;
    }

    public Methods(Long id, String method, String timer) {
        this.id = id;
        this.method = method;
        this.timer = timer;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

}
