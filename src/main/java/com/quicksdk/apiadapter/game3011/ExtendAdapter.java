package com.quicksdk.apiadapter.game3011;

import com.quicksdk.apiadapter.IExtendAdapter;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;

/**
 * The player's age and adult flag from the real-name result, for the host to read back.
 */
public class ExtendAdapter implements IExtendAdapter {
    private boolean adultChannel;
    private int ageChannel;

    public void setAdultChannel(boolean adult) {
        this.adultChannel = adult;
    }

    public void setAgeChannel(int age) {
        this.ageChannel = age;
    }

    @Override
    public boolean isAdultChannel() {
        return adultChannel;
    }

    @Override
    public int getAgeChannel() {
        return ageChannel;
    }

    /**
     * Age today from the birth date (digits 7 to 14) of an 18-character id card; 0 when it has
     * none.
     */
    public int getAgeFromIdCard(String idCard) {
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return Math.max(0, Period.between(birth, LocalDate.now()).getYears());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static ExtendAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    private static class AdapterHolder {
        private static final ExtendAdapter adapter = new ExtendAdapter();
    }
}
