/*
 * Immutable value object for one selectable area: id, name, post code and an optional coordinate
 * pair.
 */
package com.global.foodpanda.android.data.models;

/**
 * An area the customer can pick. Its position may be unknown (null).
 */
public class Area {

    private int id;
    private String name;
    private String postCode;
    /**
     * Boxed so an unknown position can be stored as null; callers that need a number use the
     * AsPrimitive getters.
     */
    private Double latitude;
    private Double longitude;

    public Area(int id, String name, String postCode, Double latitude, Double longitude) {
        this.id = id;
        this.name = name;
        this.postCode = postCode;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPostCode() {
        return postCode;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    /** The latitude, 0 when unknown. */
    public double getLatitudeAsPrimitive() {
        // Example: a null latitude gives 0.0, the same as a real point on the equator, so callers
        // cannot tell the two apart.
        return latitude != null ? latitude : 0;
    }

    /** The longitude, 0 when unknown. */
    public double getLongitudeAsPrimitive() {
        return longitude != null ? longitude : 0;
    }
}
