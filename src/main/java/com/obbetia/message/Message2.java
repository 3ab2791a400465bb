/*
 * Message record with a level, title, content, timestamp, id and optional extra details, mapped to
 * JSON keys through Gson. Locally created messages take the current time and use it as their id.
 * Alarm messages are built from a given formatted time, which is parsed back to milliseconds. The
 * id also serves as the name and as the equality key.
 */
package com.obbetia.message;

import com.google.gson.annotations.SerializedName;
import com.obbetia.iot.Named;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 消息实体类，用于包装相应的消息传输
 */
public class Message2 implements Named {
    /**
     * 信息等级：普通
     */
    public static final int LEVEL_NORMAL = 0;
    /**
     * 信息等级：警告
     */
    public static final int LEVEL_WARNING = 1;
    /**
     * 信息等级：报警
     */
    public static final int LEVEL_ALARM = 2;

    /**
     * 19:49
     */
    public static final String TIME_FORMAT = "HH:mm";

    /**
     * Pattern used to parse formattedTime into time and to build that text lazily; formattedTime
     * is transient, so Gson skips it and it is rebuilt from time.
     */
    public static final transient String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    // 格式化后的时间字符串
    private transient String formattedTime = null;

    @SerializedName("mLevel")
    private int level;

    @SerializedName("mContent")
    private String content;

    @SerializedName("mTitle")
    private String title;

    @SerializedName("mExtra")
    private MessageExtra extra = null;

    @SerializedName("mTime")
    private long time;

    @SerializedName("mID")
    private String id;

    public Message2(int level, String content) {
        this.level = level;
        this.content = content;
        this.title = content;
        this.time = System.currentTimeMillis();
        // The id is the creation time in milliseconds, written as text.
        this.id = this.time + "";
    }

    public Message2(String content, String name, Integer error) {
        // A non-null, non-zero error makes this a warning, while a null or 0 error leaves it at
        // the normal level.
        this.level = (error != null && error != 0) ? LEVEL_WARNING : LEVEL_NORMAL;
        this.content = content;
        this.title = content;
        this.time = System.currentTimeMillis();
        this.id = this.time + "";
        this.extra = new MessageExtra(name, error);
    }

    public Message2(String content, String title, String id, String formattedTime, MessageExtra extra) {
        this.level = LEVEL_ALARM;
        this.content = content;
        this.title = title;
        this.id = id;
        this.extra = extra;
        this.formattedTime = formattedTime;
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
        try {
            // If parsing fails, the stack trace is printed and time keeps its default of 0.
            this.time = df.parse(formattedTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public int getLevel() {
        return level;
    }

    public Object getExtra() {
        return extra;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getName() {
        return id;
    }

    public long getTime2() {
        return time;
    }

    public String getFormattedTime() {
        // The text is cached after first use, and messages built from a formatted time return that
        // text unchanged.
        if (formattedTime == null) {
            SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
            formattedTime = df.format(new Date(time));
        }
        return formattedTime;
    }

    @Override
    public boolean equals(Object o) {
        // Matches either a String equal to the id or another Message2 whose name, which is its id,
        // equals this id.
        if (super.equals(o)) return true;
        if (o.getClass().isAssignableFrom(String.class)) {
            return ((String) o).equals(id);
        }
        if (o.getClass().isAssignableFrom(Message2.class)) {
            return ((Message2) o).getName().equals(id);
        }
        return false;
    }

    public Integer getErrorCode() {
        return this.extra != null ? this.extra.getErrorCode() : null;
    }

    public String getDevice() {
        return this.extra != null ? this.extra.getDevice() : null;
    }
}
