/*
 * Base for controllable devices: it holds name, status, ID and type behind plain accessors and
 * leaves switching, saving, timer and delete actions to subclasses.
 */
package com.smarthome.simple.Device;

abstract public class Device {

	protected String name;
	protected int status;
	protected int id;
	protected int type;
	public void setStatus(int statusin){
		status = statusin;
	}
	public int getStatus(){
		return status;
	}
	public void setName(String namein){
		name = namein;
	}
	public String getName(){
		return name;
	}
	public void setID(int idin){
		id = idin;
	}
	public int getID(){
		return id;
	}
	public void setType(int typein){
		type = typein;
	}
	public int getType(){
		return type;
	}
	
	public abstract void PutOn();
    public abstract void PutOff();
    public abstract void Save();
    public abstract void AddTimer();
    public abstract void DelTimer();
    public abstract void Delete();

}
