// Stand-in for the Dark Sky client library (com.johnhiott.darkskyandroidlib), with only the
// members this app calls.
package com.johnhiott.darkskyandroidlib.models;

import java.util.ArrayList;
import java.util.List;

/** The place, units, language and excluded blocks of one forecast request. */
public class Request {

    /**
     * Only us is offered here, though the Dark Sky API also takes si, ca, uk2 and auto.
     */
    public enum Units {
        US("us");

        private final String mValue;

        Units(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    /** Languages the service answers in; toString gives the ISO code it expects. */
    public enum Language {
        ARABIC("ar"), BELARUSIAN("be"), BULGARIAN("bg"), BOSNIAN("bs"), CATALAN("ca"), CZECH("cs"),
        DANISH("da"), GERMAN("de"), GREEK("el"), ENGLISH("en"), SPANISH("es"), ESTONIAN("et"),
        FINNISH("fi"), FRENCH("fr"), HEBREW("he"), CROATIAN("hr"), HUNGARIAN("hu"), INDONESIAN("id"),
        ICELANDIC("is"), ITALIAN("it"), JAPANESE("ja"), KOREAN("ko"), NORWEGIAN_BOKMAL("nb"),
        DUTCH("nl"), POLISH("pl"), PORTUGUESE("pt"), ROMANIAN("ro"), RUSSIAN("ru"), SLOVAK("sk"),
        SLOVENIAN("sl"), SERBIAN("sr"), SWEDISH("sv"), TURKISH("tr"), UKRAINIAN("uk"),
        CHINESE("zh"), TRADITIONAL_CHINESE("zh-tw");

        private final String mValue;

        Language(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    /**
     * Only currently can be excluded here, though the API's exclude parameter also takes minutely,
     * hourly, daily, alerts and flags.
     */
    public enum Block {
        CURRENTLY("currently");

        private final String mValue;

        Block(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    private String mLat;
    private String mLng;
    private Units mUnits;
    private Language mLanguage;
    private final List<Block> mExcludeBlocks = new ArrayList<>();

    public void setLat(String lat) {
        mLat = lat;
    }

    public void setLng(String lng) {
        mLng = lng;
    }

    public void setUnits(Units units) {
        mUnits = units;
    }

    public void setLanguage(Language language) {
        mLanguage = language;
    }

    public void addExcludeBlock(Block block) {
        if (!mExcludeBlocks.contains(block)) {
            mExcludeBlocks.add(block);
        }
    }

    public void removeExcludeBlock(Block block) {
        mExcludeBlocks.remove(block);
    }

    public String getLat() {
        return mLat;
    }

    public String getLng() {
        return mLng;
    }

    public Units getUnits() {
        return mUnits;
    }

    public Language getLanguage() {
        return mLanguage;
    }

    /** The excluded blocks as the comma-separated value of the exclude parameter. */
    public String getExcludeBlocks() {
        StringBuilder sb = new StringBuilder();
        for (Block block : mExcludeBlocks) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(block);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "Request{lat=" + mLat + ", lng=" + mLng + ", units=" + mUnits + ", lang=" + mLanguage
                + ", exclude=" + getExcludeBlocks() + "}";
    }
}
