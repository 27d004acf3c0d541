package edu.nornedor.ornith.raven.prefs;

/**
 * A text preference with its key; stored through the preference manager.
 */
public class StringPreference {

    /** @return the current value */
    public String getValue() {
        throw new UnsupportedOperationException("[window]");
    }

    /** @param value the new value, kept until stored */
    public void setValue(String value) {
        throw new UnsupportedOperationException("[window]");
    }
}
