package edu.nornedor.ornith.raven.app.ltsa;

import edu.nornedor.raven.core.view.LtsaParams;

/**
 * Controller of the LTSA parameters form: time and frequency resolution, window and frequency axis.
 */
public class LtsaParamsController {

    /** @return the parameters as entered */
    public LtsaParams getLtsaParams() {
        throw new UnsupportedOperationException("[ltsa]");
    }
}
