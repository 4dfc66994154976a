/*
 * Plain holder with no logic for one position report; callers fill it through the setters and read
 * it back through the getters. The coordinates are boxed Doubles and can be null when never set,
 * while the other numbers are primitives that default to 0 and the strings and dates default to
 * null.
 */
package com.zenromex.entities;

import java.util.Date;

/**
 * A position report sent to the tracking service. It is not stored.
 */
public class Localizacion {
    /**
     * getLatitude and getLongitude return Double: unboxing a null into a double throws
     * NullPointerException, so arithmetic on them needs a null check first.
     */
    private Double latitude;
    private Double longitude;
    /**
     * accuracy, direction and speed are ints, so a float or double reading needs an explicit cast,
     * which drops the fraction (12.9 becomes 12); distance alone keeps decimals.
     */
    private int accuracy;
    private int direction;
    private int speed;
    private double distance;
    private String eventType;
    private String locationMethod;
    /**
     * The four extra strings carry no fixed meaning in this class and stay null unless set.
     */
    private String extraInfo1;
    private String extraInfo2;
    private String extraInfo3;
    private String extraInfo4;
    private String phoneNumber;
    /**
     * Both dates are stored by reference, not copied, so changing a Date after setting it changes
     * this report.
     */
    private Date fechaInicio;
    private Date fechaFin;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getLocationMethod() {
        return locationMethod;
    }

    public void setLocationMethod(String locationMethod) {
        this.locationMethod = locationMethod;
    }

    public String getExtraInfo1() {
        return extraInfo1;
    }

    public void setExtraInfo1(String extraInfo1) {
        this.extraInfo1 = extraInfo1;
    }

    public String getExtraInfo2() {
        return extraInfo2;
    }

    public void setExtraInfo2(String extraInfo2) {
        this.extraInfo2 = extraInfo2;
    }

    public String getExtraInfo3() {
        return extraInfo3;
    }

    public void setExtraInfo3(String extraInfo3) {
        this.extraInfo3 = extraInfo3;
    }

    public String getExtraInfo4() {
        return extraInfo4;
    }

    public void setExtraInfo4(String extraInfo4) {
        this.extraInfo4 = extraInfo4;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Date getFechaInicio() {
        return fechaInicio;
    }

    public void setFechaInicio(Date fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public Date getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(Date fechaFin) {
        this.fechaFin = fechaFin;
    }
}
