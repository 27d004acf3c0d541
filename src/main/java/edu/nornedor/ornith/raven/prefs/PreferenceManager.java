package edu.nornedor.ornith.raven.prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates the program's preferences and stores them through java.util.prefs, so they survive a
 * restart.
 */
public class PreferenceManager {

    private static final Logger sLog = LoggerFactory.getLogger(PreferenceManager.class);

    private final Preferences store;
    private final List<StringPreference> preferences = new ArrayList<>();

    /** @param store the node the values are kept in */
    public PreferenceManager(Preferences store) {
        this.store = store;
    }

    /**
     * @param key          the preference's key
     * @param defaultValue its value until one is stored
     * @return the preference with its stored value
     */
    public StringPreference createPrivateStringPreference(String key, String defaultValue) {
        StringPreference pref = new StringPreference(key, store.get(key, defaultValue));
        preferences.add(pref);
        return pref;
    }

    /** @return the preferences created so far, in the order they were created */
    public List<StringPreference> getPreferences() {
        return Collections.unmodifiableList(preferences);
    }

    /** @param pref the preference whose value is stored */
    public void storePreference(StringPreference pref) {
        store.put(pref.getKey(), pref.getValue());
        try {
            // Written at once, so a value is not lost when the program is ended abruptly.
            store.flush();
        } catch (BackingStoreException e) {
            sLog.error("Could not store preference {}", pref.getKey(), e);
        }
    }
}
