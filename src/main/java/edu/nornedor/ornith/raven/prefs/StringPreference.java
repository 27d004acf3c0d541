package edu.nornedor.ornith.raven.prefs;

/**
 * A text preference with its key; stored through the preference manager.
 */
public class StringPreference {

    private final String key;
    private String value;

    /**
     * @param key   the key it is stored under
     * @param value its current value
     */
    public StringPreference(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /** @return the key it is stored under */
    public String getKey() {
        return key;
    }

    /** @return the current value */
    public String getValue() {
        return value;
    }

    /** @param value the new value, kept until stored */
    public void setValue(String value) {
        this.value = value;
    }
}
