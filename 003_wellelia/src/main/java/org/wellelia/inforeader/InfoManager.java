package org.wellelia.inforeader;

import java.io.IOException;

/**
 * Delivers info readers by their ids (EInfo names).
 */
public class InfoManager {

    /**
     * @param infoId the id of the info
     * @return a new unread info reader, or null for an id without a reader
     */
    public InfoReader getInfoReader(String infoId) {
        // Every call returns a new instance. The id must not be null.
        if (infoId.equals(EInfo.countValues.toString())) {
            return new CountValues();
        } else if (infoId.equals(EInfo.precisionValues.toString())) {
            return new PrecisionValues();
        } else if (infoId.equals(EInfo.minMaxValue.toString())) {
            return new MinMaxValues();
        } else if (infoId.equals(EInfo.medianValue.toString())) {
            return new MedianValue();
        } else if (infoId.equals(EInfo.quartileValues.toString())) {
            return new QuartileValues();
        } else if (infoId.equals(EInfo.equalBreaksValues.toString())) {
            return new EqualBreaksValues();
        } else if (infoId.equals(EInfo.jenksOptimalBreaks.toString())) {
            return new JenksOptimalBreaksValues();
        }
        return null;
    }

    /**
     * @return a new reader of the same id holding the same infos
     */
    public InfoReader getInfoReaderCopy(InfoReader info) throws IOException {
        // Copies by writing the element and reading it back, so only what getInfoElement writes is
        // copied. An id without a reader leaves copy null.
        InfoReader copy = getInfoReader(info.getInfoId());
        copy.setInfos(info.getInfoElement());
        return copy;
    }
}
