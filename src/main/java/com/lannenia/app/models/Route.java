package com.lannenia.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A route of a directions reply: its legs.
 */
public class Route {

    @SerializedName("legs")
    private List<Leg> legs;

    public List<Leg> getLegs() {
        return legs;
    }
}
