package com.dradetor.mobile.hospital.shutien.Library.data.Questionaires;

/**
 * One row of the questionnaire list: the kind of row (section), the item it shows (index), its
 * memo, and for an option row the option's index (tag).
 */
public class ShowCellInfo {
    private int section;
    private int index;
    private String memo;
    private int tag;

    public ShowCellInfo(int section, int index, String memo) {
        this.section = section;
        this.index = index;
        this.memo = memo;
    }

    public int getSection() {
        return section;
    }

    public int getIndex() {
        return index;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
