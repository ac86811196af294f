package com.dradetor.mobile.hospital.shutien.Library.data.Questionaires;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * One item of a questionnaire as the server describes it, with the answer the user gives: type
 * (0, 1 text, 2 picture, 3 total, 4 question), action of a question (1 to 3 text, 4 single choice,
 * 5 multiple choice), its options, the items a total sums and the answer ranges of a total.
 */
public class ContentDataItem {
    private int type;
    private int action;
    private String memo;
    private Option[] options;
    private int[] sum;
    private ArrayList<Answer> answers;
    private int value = -1;
    private int[] values;
    private String value_Text;
    private transient TreeSet<Integer> valuesMap = new TreeSet<>();

    public int getType() {
        return type;
    }

    public int getAction() {
        return action;
    }

    public String getMemo() {
        return memo;
    }

    public Option[] getOptions() {
        return options;
    }

    public int[] getSum() {
        return sum;
    }

    public ArrayList<Answer> getAnswers() {
        return answers;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int[] getValues() {
        return values;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    public String getValue_Text() {
        return value_Text;
    }

    public void setValue_Text(String value_Text) {
        this.value_Text = value_Text;
    }

    /** Marks option index as chosen. */
    public void setValuesMap(int index) {
        valuesMap.add(index);
    }

    public void delValues(int index) {
        valuesMap.remove(index);
    }

    public boolean checkValues(int index) {
        return valuesMap.contains(index);
    }

    /** The chosen option indexes, in ascending order. */
    public ArrayList<Integer> getAllValues() {
        return new ArrayList<>(valuesMap);
    }

    public int[] getAllValuesArray() {
        int[] array = new int[valuesMap.size()];
        int i = 0;
        for (int index : valuesMap) array[i++] = index;
        return array;
    }

    public int getValuesCount() {
        return valuesMap.size();
    }
}
