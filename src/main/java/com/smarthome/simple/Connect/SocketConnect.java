package com.smarthome.simple.Connect;

/**
 * 用Socket网络与网关设备相连，有待完成。
 */
abstract public class SocketConnect {

}
