package org.wellelia.optionfilechanger;

import java.io.IOException;

/**
 * Delivers options by their ids.
 */
public class OptionManager {

    /**
     * @return a new option, or null for an id without an option
     */
    public OptionFileChanger getFileChanger(String optionId) {
        // A null id throws here; an id that matches none of the three constants returns null.
        if (optionId.equals(JenksOptimalBreaks.JENKS_BREAKS)) {
            return new JenksOptimalBreaks();
        } else if (optionId.equals(EqualBreaks.EQUAL_BREAKS)) {
            return new EqualBreaks();
        } else if (optionId.equals(TemplateCut.TEMPLATE_CUT)) {
            return new TemplateCut();
        }
        return null;
    }

    public OptionFileChanger getFileChanger(EOption option) {
        return getFileChanger(option.toString());
    }

    /**
     * @return a new option of the same id with the same settings
     */
    public OptionFileChanger getFileChangerCopy(OptionFileChanger option) throws IOException {
        // Only options with one of the ids above can be copied, because for any other id copy is
        // null and the next line throws.
        OptionFileChanger copy = getFileChanger(option.getOptionId());
        copy.setOptionAttributes(option.getOptionElement());
        return copy;
    }
}
