/*
 * Mutable light scene holding a trigger time in milliseconds, an RGB triple, brightness, index,
 * mode and a flag, with chainable setters. setTime keeps a minute:second:millisecond text in step
 * with the time, and toString prints that text followed by the colour in hex.
 */
package com.obbetia.light;

import android.graphics.Color;

public class LightScene {
	private long time;	// 触发时间毫秒数，非标准时间
	private String timeText;
	/**
	 * Red, green and blue sit at indexes 0, 1 and 2, and the colour getters and setters read and
	 * write them there.
	 */
	private int[] colors = { 0, 0, 0 };	// 灯光颜色RGB
	private boolean flag = false;
	private int mode = 0;	// 灯光设置模式
	private int index;
	private int brightness;
	
	public long getTime() {
		return time;
	}
	
	public LightScene setTime(long time) {
		this.time = time;
		// Only setTime fills timeText, so it stays null until this is called.
		timeText = formatTime(time);
		return this;
	}
	
	public boolean isFlag() {
		return flag;
	}
	
	public LightScene setFlag(boolean flag) {
		this.flag = flag;
		return this;
	}
	
	public int getRed() {
		return colors[0];
	}
	
	public LightScene setRed(int red) {
		colors[0] = red;
		return this;
	}
	
	public int getGreen() {
		return colors[1];
	}
	
	public LightScene setGreen(int green) {
		colors[1] = green;
		return this;
	}
	
	public int getBlue() {
		return colors[2];
	}
	
	public LightScene setBlue(int blue) {
		colors[2] = blue;
		return this;
	}
	
	/**
	 * Returns the backing array itself, so writes to it change this scene.
	 */
	public int[] getColors() {
		return colors;
	}
	
	public int getBrightness() {
		return brightness;
	}

	public LightScene setBrightness(int brightness) {
		this.brightness = brightness;
		return this;
	}

	public int getIndex() {
		return index;
	}

	public LightScene setIndex(int index) {
		this.index = index;
		return this;
	}
	
	public int getMode() {
		return mode;
	}
	
	public LightScene setMode(int mode) {
		this.mode = mode;
		return this;
	}

	public int getColor() {
		return Color.rgb(colors[0], colors[1], colors[2]);
	}

	public String getTimeText() {
		return timeText;
	}

	@Override
	public String toString() {
		// Each channel becomes two uppercase hex digits, so red 255, green 128, blue 0 and mode 1
		// give "FF8000 t:1" after the time text.
		return timeText + " " + String.format("%02X", colors[0]) + String.format("%02X", colors[1])
				+ String.format("%02X", colors[2]) + " t:" + mode;
	}
	
	/**
	 * 格式化触发时间
	 */
	public static String formatTime(long time) {
		// Gives minutes, seconds within the minute and leftover milliseconds, without padding:
		// 125500 gives 2:5:500.
		return time / (60 * 1000L) + ":" + (time % (60 * 1000L)) / 1000 + ":" + time % 1000;
	}
	
}
