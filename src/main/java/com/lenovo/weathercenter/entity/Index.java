/*
 * Holds index readings for one city, filled through setters and moved between processes as a
 * parcel. The class has no getters, so its values leave an object only through writeToParcel. The
 * parcel layout is fixed by two methods that must match entry for entry, writeToParcel and the
 * protected Parcel constructor, and CREATOR lets the platform call the latter.
 */
package com.lenovo.weathercenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One city's indices: 44 numbered double readings plus a timestamp. The slots are told apart only
 * by their number.
 */
public class Index implements Parcelable {

    /**
     * The only string field and the first parcel entry; null when never set.
     */
    private String cityId;
    /**
     * Slots never set stay 0.0 and are parcelled as 0.0, so an unset slot looks the same as a
     * reading of zero.
     */
    private double value1;
    private double value2;
    private double value3;
    private double value4;
    private double value5;
    private double value6;
    private double value7;
    private double value8;
    private double value9;
    private double value10;
    private double value11;
    private double value12;
    private double value13;
    private double value14;
    private double value15;
    private double value16;
    private double value17;
    private double value18;
    private double value19;
    private double value20;
    private double value21;
    private double value22;
    private double value23;
    private double value24;
    private double value25;
    private double value26;
    private double value27;
    private double value28;
    private double value29;
    private double value30;
    private double value31;
    private double value32;
    private double value33;
    private double value34;
    private double value35;
    private double value36;
    private double value37;
    private double value38;
    private double value39;
    private double value40;
    private double value41;
    private double value42;
    private double value43;
    private double value44;
    /**
     * A long, written and read last; its unit is not fixed by this class.
     */
    private long timestamp;

    /**
     * Leaves cityId null, all slots 0.0 and timestamp 0.
     */
    public Index() {

    }

    /**
     * Setters store values as given, with no range or NaN check.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The setters are listed in no numeric order; that has no effect on the parcel, whose layout
     * depends only on the order of writes and reads below.
     */
    public void setValue29(double value29) {
        this.value29 = value29;
    }

    public void setValue28(double value28) {
        this.value28 = value28;
    }

    public void setValue35(double value35) {
        this.value35 = value35;
    }

    public void setValue19(double value19) {
        this.value19 = value19;
    }

    public void setValue30(double value30) {
        this.value30 = value30;
    }

    public void setValue25(double value25) {
        this.value25 = value25;
    }

    public void setValue10(double value10) {
        this.value10 = value10;
    }

    public void setValue3(double value3) {
        this.value3 = value3;
    }

    public void setValue13(double value13) {
        this.value13 = value13;
    }

    /**
     * Unlike the slot setters, this one takes a String, and null is allowed; writeString records
     * null and readString returns it.
     */
    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setValue39(double value39) {
        this.value39 = value39;
    }

    public void setValue31(double value31) {
        this.value31 = value31;
    }

    public void setValue9(double value9) {
        this.value9 = value9;
    }

    public void setValue17(double value17) {
        this.value17 = value17;
    }

    public void setValue21(double value21) {
        this.value21 = value21;
    }

    public void setValue34(double value34) {
        this.value34 = value34;
    }

    public void setValue14(double value14) {
        this.value14 = value14;
    }

    public void setValue8(double value8) {
        this.value8 = value8;
    }

    public void setValue41(double value41) {
        this.value41 = value41;
    }

    public void setValue23(double value23) {
        this.value23 = value23;
    }

    public void setValue24(double value24) {
        this.value24 = value24;
    }

    public void setValue12(double value12) {
        this.value12 = value12;
    }

    public void setValue6(double value6) {
        this.value6 = value6;
    }

    /**
     * value44 is the last slot and is written just before timestamp.
     */
    public void setValue44(double value44) {
        this.value44 = value44;
    }

    public void setValue26(double value26) {
        this.value26 = value26;
    }

    public void setValue38(double value38) {
        this.value38 = value38;
    }

    public void setValue16(double value16) {
        this.value16 = value16;
    }

    public void setValue43(double value43) {
        this.value43 = value43;
    }

    public void setValue40(double value40) {
        this.value40 = value40;
    }

    public void setValue20(double value20) {
        this.value20 = value20;
    }

    public void setValue32(double value32) {
        this.value32 = value32;
    }

    public void setValue15(double value15) {
        this.value15 = value15;
    }

    /**
     * value1 is the first slot in the parcel, right after cityId.
     */
    public void setValue1(double value1) {
        this.value1 = value1;
    }

    public void setValue27(double value27) {
        this.value27 = value27;
    }

    public void setValue37(double value37) {
        this.value37 = value37;
    }

    public void setValue7(double value7) {
        this.value7 = value7;
    }

    public void setValue33(double value33) {
        this.value33 = value33;
    }

    public void setValue42(double value42) {
        this.value42 = value42;
    }

    public void setValue18(double value18) {
        this.value18 = value18;
    }

    public void setValue5(double value5) {
        this.value5 = value5;
    }

    public void setValue36(double value36) {
        this.value36 = value36;
    }

    public void setValue22(double value22) {
        this.value22 = value22;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setValue2(double value2) {
        this.value2 = value2;
    }

    public void setValue4(double value4) {
        this.value4 = value4;
    }

    public void setValue11(double value11) {
        this.value11 = value11;
    }

    /**
     * Writes cityId, then value1 through value44 in ascending order, then timestamp: 46 entries
     * in all. A new value belongs at the same position here and in the constructor. Adding it
     * anywhere else shifts every later slot on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first because the constructor's first read is readString; any other first entry
        // would be read as the city id.
        dest.writeString(this.cityId);
        // Slot n goes out as entry n plus 1, so value1 is entry 2 and value44 entry 45; each
        // double takes 8 bytes, so the slots alone add 352 bytes.
        dest.writeDouble(this.value1);
        dest.writeDouble(this.value2);
        dest.writeDouble(this.value3);
        dest.writeDouble(this.value4);
        dest.writeDouble(this.value5);
        dest.writeDouble(this.value6);
        dest.writeDouble(this.value7);
        dest.writeDouble(this.value8);
        dest.writeDouble(this.value9);
        dest.writeDouble(this.value10);
        dest.writeDouble(this.value11);
        dest.writeDouble(this.value12);
        dest.writeDouble(this.value13);
        dest.writeDouble(this.value14);
        dest.writeDouble(this.value15);
        dest.writeDouble(this.value16);
        dest.writeDouble(this.value17);
        dest.writeDouble(this.value18);
        dest.writeDouble(this.value19);
        dest.writeDouble(this.value20);
        dest.writeDouble(this.value21);
        dest.writeDouble(this.value22);
        dest.writeDouble(this.value23);
        dest.writeDouble(this.value24);
        dest.writeDouble(this.value25);
        dest.writeDouble(this.value26);
        dest.writeDouble(this.value27);
        dest.writeDouble(this.value28);
        dest.writeDouble(this.value29);
        dest.writeDouble(this.value30);
        dest.writeDouble(this.value31);
        dest.writeDouble(this.value32);
        dest.writeDouble(this.value33);
        dest.writeDouble(this.value34);
        dest.writeDouble(this.value35);
        dest.writeDouble(this.value36);
        dest.writeDouble(this.value37);
        dest.writeDouble(this.value38);
        dest.writeDouble(this.value39);
        dest.writeDouble(this.value40);
        dest.writeDouble(this.value41);
        dest.writeDouble(this.value42);
        dest.writeDouble(this.value43);
        dest.writeDouble(this.value44);
        // Written with writeLong, so the reader must use readLong; readDouble would reinterpret
        // the same 8 bytes as a different number.
        dest.writeLong(this.timestamp);
    }

    /**
     * Mirrors writeToParcel read for read; if the read of value10 were dropped, value11 would
     * receive the sender's value10, and so on up to value44, and timestamp would read the sender's
     * value44 bytes as a long.
     */
    protected Index(Parcel in) {
        this.cityId = in.readString();
        // value1 is the first double read, so it takes the 8 bytes right after the city id string.
        this.value1 = in.readDouble();
        this.value2 = in.readDouble();
        this.value3 = in.readDouble();
        this.value4 = in.readDouble();
        this.value5 = in.readDouble();
        this.value6 = in.readDouble();
        this.value7 = in.readDouble();
        this.value8 = in.readDouble();
        this.value9 = in.readDouble();
        this.value10 = in.readDouble();
        this.value11 = in.readDouble();
        this.value12 = in.readDouble();
        this.value13 = in.readDouble();
        this.value14 = in.readDouble();
        this.value15 = in.readDouble();
        this.value16 = in.readDouble();
        this.value17 = in.readDouble();
        this.value18 = in.readDouble();
        this.value19 = in.readDouble();
        this.value20 = in.readDouble();
        this.value21 = in.readDouble();
        this.value22 = in.readDouble();
        this.value23 = in.readDouble();
        this.value24 = in.readDouble();
        this.value25 = in.readDouble();
        this.value26 = in.readDouble();
        this.value27 = in.readDouble();
        this.value28 = in.readDouble();
        this.value29 = in.readDouble();
        this.value30 = in.readDouble();
        this.value31 = in.readDouble();
        this.value32 = in.readDouble();
        this.value33 = in.readDouble();
        this.value34 = in.readDouble();
        this.value35 = in.readDouble();
        this.value36 = in.readDouble();
        this.value37 = in.readDouble();
        this.value38 = in.readDouble();
        this.value39 = in.readDouble();
        this.value40 = in.readDouble();
        this.value41 = in.readDouble();
        this.value42 = in.readDouble();
        this.value43 = in.readDouble();
        this.value44 = in.readDouble();
        // Last read; a field appended after timestamp in writeToParcel has to be read after this
        // line.
        this.timestamp = in.readLong();
    }

    /**
     * The platform looks up this public static field by name to create Index objects and arrays
     * from a parcel.
     */
    public static final Parcelable.Creator<Index> CREATOR = new Parcelable.Creator<Index>() {
        @Override
        public Index createFromParcel(Parcel source) {
            return new Index(source);
        }

        @Override
        public Index[] newArray(int size) {
            // Allocates an array whose slots all start as null.
            return new Index[size];
        }
    };
}
