package edu.nornedor.ornith.raven.prefs;

/**
 * Creates the program's preferences and stores them so they survive a restart.
 */
public class PreferenceManager {

    /**
     * @param key          the preference's key
     * @param defaultValue its value until one is stored
     * @return the preference with its stored value
     */
    public StringPreference createPrivateStringPreference(String key, String defaultValue) {
        throw new UnsupportedOperationException("[window]");
    }

    /** @param pref the preference whose value is stored */
    public void storePreference(StringPreference pref) {
        throw new UnsupportedOperationException("[window]");
    }
}
