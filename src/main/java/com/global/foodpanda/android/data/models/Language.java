/*
 * Immutable pair of a numeric id and a language code string, both stored exactly as passed.
 */
package com.global.foodpanda.android.data.models;

public class Language {

    private int id;
    private String lanCode;

    public Language(int id, String lanCode) {
        this.id = id;
        this.lanCode = lanCode;
    }

    public int getId() {
        return id;
    }

    public String getLanCode() {
        return lanCode;
    }
}
