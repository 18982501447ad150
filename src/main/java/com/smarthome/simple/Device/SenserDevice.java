/*
 * Sensor device type that keeps code, width and group fields but gives each inherited action an
 * empty body, so calling them does nothing.
 */
package com.smarthome.simple.Device;

public class SenserDevice extends Device {
	private int isfound;
	private int oncode;
	private int offcode;
	private int codewidth;
	private int groupnumb;
	private int Timed;
	@Override
	public void PutOn() {

	}

	@Override
	public void PutOff() {

	}

	@Override
	public void Save() {

	}

	@Override
	public void AddTimer() {

	}

	@Override
	public void DelTimer() {

	}

	@Override
	public void Delete() {

	}

}
