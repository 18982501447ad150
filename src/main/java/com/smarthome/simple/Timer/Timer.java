/*
 * Holds the fields of one alarm timer, read and written by the database helper and encoded by
 * SwitchTimer, with plain accessors and three abstract operations for saving, enabling and
 * deleting.
 */
package com.smarthome.simple.Timer;

import com.smarthome.simple.Utils.publicValues;

public abstract class Timer {
    /**
     * Row key in TimeDBHelper, chosen by its addnew, and byte 1 of the alarm command.
     */
    protected int id;
    protected int deviceid = 0;//Device Address
    /**
     * The helper's list and bulk-update queries skip rows whose status is above 1.
     */
    protected int status = 1;    //Timer status, default 1
    protected String name;    //Tag Name
    /**
     * Sort key for several helper queries; sent as a high byte and a low byte.
     */
    protected int time;        //First alarm time
    protected int date;        //First alarm date
    protected int weekday;        //Alarm weekday
    /**
     * SwitchTimer treats only 1 as on; every other value selects the off code.
     */
    protected int action;        //0:Off ; 1: ON 闹铃动作
    /**
     * Filtered on by getAllChanged and set to 1 by setCodeInDevice.
     */
    protected int changed;
    /**
     * SwitchTimer overwrites it from action before every send.
     */
    protected int code = publicValues.MAIN_OFF_CODE;    //Alarm code
    /**
     * Sent unchanged as byte 6 of the command.
     */
    protected int codewidth;
    /**
     * Multiplied by 8 into byte 7, so only values 0 to 31 fit that byte.
     */
    protected int countdown;    //闹铃倒计时

    public void setStatus(int statusin) {
        status = statusin;
    }

    public int getStatus() {
        return status;
    }

    public void setName(String namein) {
        name = namein;
    }

    public String getName() {
        return name;
    }

    public void setID(int idin) {
        id = idin;
    }

    public int getID() {
        return id;
    }

    public void setDeviceid(int deviceidin) {
        deviceid = deviceidin;
    }

    public int getDeviceid() {
        return deviceid;
    }

    public void setDate(int datein) {
        date = datein;
    }

    public int getDate() {
        return date;
    }

    public void setTime(int timein) {
        time = timein;
    }

    public int getTime() {
        return time;
    }

    public void setWeekday(int weekdayin) {
        weekday = weekdayin;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setAction(int actionin) {
        action = actionin;
    }

    public int getAction() {
        return action;
    }

    public void setChanged(int changedin) {
        changed = changedin;
    }

    public int getChanged() {
        return changed;
    }

    public void setCountdown(int countdownin) {
        countdown = countdownin;
    }

    public int getCountdown() {
        return countdown;
    }

    public void setCode(int codein) {
        code = codein;
    }

    public int getCode() {
        return code;
    }

    public void setCodewidth(int codewidthin) {
        codewidth = codewidthin;
    }

    public int getCodewidth() {
        return codewidth;
    }


    /**
     * SwitchTimer sends these with mode 1 for Save and Enable and with mode 0 for Delete.
     */
    public abstract void Save();

    public abstract void Enable(int enable);

    public abstract void Delete();
}
