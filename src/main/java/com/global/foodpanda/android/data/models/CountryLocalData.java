/*
 * Bundles the country-specific choices: API configuration, city, selected area and language. All
 * four references are stored as passed and may be null; ConfigurationStore keeps one instance in
 * memory.
 */
package com.global.foodpanda.android.data.models;

public class CountryLocalData {

    private ApiConfiguration apiConfiguration;
    private City city;
    private Area selectedArea;
    private Language language;

    public CountryLocalData(ApiConfiguration apiConfiguration, City city, Area selectedArea, Language language) {
        this.apiConfiguration = apiConfiguration;
        this.city = city;
        this.selectedArea = selectedArea;
        this.language = language;
    }

    public ApiConfiguration getApiConfiguration() {
        return apiConfiguration;
    }

    public City getCity() {
        return city;
    }

    public Area getSelectedArea() {
        return selectedArea;
    }

    public Language getLanguage() {
        return language;
    }
}
