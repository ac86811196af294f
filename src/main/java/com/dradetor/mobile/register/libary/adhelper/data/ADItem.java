/*
 * Holds one ad entry: image file name, full path, an order number, first-show seconds, a show
 * percentage, a click type and a click target. It is built from one comma-separated line or
 * rebuilt from a Parcel, which is how ADView receives the list inside a Bundle.
 */
package com.dradetor.mobile.register.libary.adhelper.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ADItem implements Parcelable {
    private String fileName;
    private String fullPahtFileName;
    private int indexOrder;
    private int firstShow;
    private int showPercent;
    private int clickType;//0:Open a web 1:Call
    private String toDo;

    public ADItem() {
    }

    /**
     * Parses name,order,firstShow,percent,clickType,target. For "spring,2,5,30,0,example.org" with
     * path "/d", the file name becomes "spring-640-100.png", the full path
     * "/d/spring-640-100.png", and the ints 2, 5, 30 and 0. Fewer than six fields throws
     * ArrayIndexOutOfBoundsException, a non-number throws NumberFormatException, and a target
     * containing a comma keeps only its first part.
     */
    public ADItem(String inString, String pahtString) {
        String[] splitString = inString.split(",");
        fileName = splitString[0];
        fileName = String.format("%s-640-100.png", splitString[0]);
        fullPahtFileName = String.format("%s/%s", pahtString, fileName);
        indexOrder = Integer.parseInt(splitString[1]);
        firstShow = Integer.parseInt(splitString[2]);
        showPercent = Integer.parseInt(splitString[3]);
        clickType = Integer.parseInt(splitString[4]);
        toDo = splitString[5];
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the private Parcel constructor exactly, because Parcel values are read
        // back by position.
        dest.writeString(fileName);
        dest.writeString(fullPahtFileName);
        dest.writeInt(indexOrder);
        dest.writeInt(firstShow);
        dest.writeInt(showPercent);
        dest.writeInt(clickType);
        dest.writeString(toDo);
    }

    /**
     * Lets Bundle.getParcelableArrayList rebuild items, as ADView's receiver does.
     */
    public static final Parcelable.Creator<ADItem> CREATOR = new Creator<ADItem>() {
        @Override
        public ADItem createFromParcel(Parcel source) {
            return new ADItem(source);
        }

        @Override
        public ADItem[] newArray(int size) {
            return new ADItem[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    private ADItem(Parcel p) {
        fileName = p.readString();
        fullPahtFileName = p.readString();
        indexOrder = p.readInt();
        firstShow = p.readInt();
        showPercent = p.readInt();
        clickType = p.readInt();
        toDo = p.readString();

    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFullPahtFileName() {
        return fullPahtFileName;
    }

    public void setFullPahtFileName(String fullPahtFileName) {
        this.fullPahtFileName = fullPahtFileName;
    }

    public int getIndexOrder() {
        return indexOrder;
    }

    public void setIndexOrder(int indexOrder) {
        this.indexOrder = indexOrder;
    }

    public int getFirstShow() {
        return firstShow;
    }

    public void setFirstShow(int firstShow) {
        this.firstShow = firstShow;
    }

    public int getShowPercent() {
        return showPercent;
    }

    public void setShowPercent(int showPercent) {
        this.showPercent = showPercent;
    }

    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public String getToDo() {
        return toDo;
    }

    public void setToDo(String toDo) {
        this.toDo = toDo;
    }
}
